package com.peltafen.gpsapp.gpslibs.user;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class UserCreateAlert extends AbstractDialog {

    private String resid;

    public UserCreateAlert(BaseActivity context, String res) {
        super(context, R.layout.dialog_one_button);
        resid = res;
    }

    @Override
    public void setContent(final Dialog dialog) {
        ExtendedTextView alert = (ExtendedTextView) dialog.findViewById(R.id.alert_textview);
        alert.setText(resid);
        ExtendedTextView okBtn = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
