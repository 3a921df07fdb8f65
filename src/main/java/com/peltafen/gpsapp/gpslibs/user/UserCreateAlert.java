/*
 * Shows a message in a one-button dialog built from the dialog_one_button layout. The
 * constructor's text fills alert_textview, and the OK button only dismisses the dialog.
 */
package com.peltafen.gpsapp.gpslibs.user;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class UserCreateAlert extends AbstractDialog {

    /**
     * Text given to the constructor and read when setContent fills the dialog.
     */
    private String message;

    public UserCreateAlert(BaseActivity context, String message) {
        super(context, R.layout.dialog_one_button);
        this.message = message;
    }

    @Override
    public void setContent(final Dialog dialog) {
        ExtendedTextView alert = (ExtendedTextView) dialog.findViewById(R.id.alert_textview);
        alert.setText(message);
        ExtendedTextView okBtn = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
