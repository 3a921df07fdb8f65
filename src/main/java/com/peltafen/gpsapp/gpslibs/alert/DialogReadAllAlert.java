/*
 * Confirmation dialog for marking every alert read, built on the shared two-button layout.
 * setContent sets the message and routes both buttons to onClick. onClick closes the dialog and,
 * for the positive button, calls the fragment's readAllAlert.
 */
package com.peltafen.gpsapp.gpslibs.alert;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class DialogReadAllAlert extends AbstractDialog implements View.OnClickListener {
    private MainActivity main;
    /**
     * The list fragment that owns the read-all action; the positive button calls back into it.
     */
    private AlertFragment mAlertFragment;

    public DialogReadAllAlert(MainActivity main,AlertFragment mAlertFragment) {
        super(main, R.layout.dialog_two_button);
        this.main = main;
        this.mAlertFragment = mAlertFragment;
    }

    @Override
    public void setContent(Dialog dialog) {
        ExtendedTextView content = (ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content);
        content.setText(main.getResources().getString(R.string.alert_read_all));
        ((ExtendedTextView) dialog.findViewById(R.id.negative_btn)).setOnClickListener(this);
        ((ExtendedTextView) dialog.findViewById(R.id.positive_btn)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The dialog closes for either button before any action runs.
        dismiss();
        int id = v.getId();
        if(id == R.id.negative_btn) {
			dismiss();
		}else if(id == R.id.positive_btn) {
			// The fragment updates the unread alerts in the database and then reloads and redraws
			// its list.
			mAlertFragment.readAllAlert();
		}
    }
}
