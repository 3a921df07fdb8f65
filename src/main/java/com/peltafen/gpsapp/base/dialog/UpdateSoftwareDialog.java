/*
 * Fixed one-button dialog with the update_software message and a btn_retry button. A click on the
 * button passes the app_url_store string to Utils.showAppCHPlay.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class UpdateSoftwareDialog extends
        AbstractDialog implements View.OnClickListener {
    private Context context;

    public UpdateSoftwareDialog(BaseActivity context) {
        super(context, R.layout.dialog_one_button);
        this.context = context;
    }

    @Override
    public void setContent(Dialog dialog) {
        ExtendedTextView alertTextView = (ExtendedTextView) dialog
                .findViewById(R.id.alert_textview);
        alertTextView.setText(R.string.update_software);

        ExtendedTextView okBtn = (ExtendedTextView) dialog
                .findViewById(R.id.ok_btn);
        okBtn.setText(R.string.btn_retry);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The click does not dismiss the dialog, and this constructor path leaves it
        // non-cancelable, so it stays on screen after each press.
        Utils.showAppCHPlay(mBaseActivity, context.getResources()
                .getString(R.string.app_url_store));
    }
}
