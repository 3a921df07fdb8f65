/*
 * Asks the user to confirm logging out in a two-button dialog built from the dialog_two_button
 * layout. Either button closes the dialog, and only the positive button then calls the activity's
 * doLogoutAcc.
 */
package com.peltafen.gpsapp.gpslibs.login;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class DialogLogoutConfirm extends AbstractDialog implements View.OnClickListener {
	private MainActivity main;

	public DialogLogoutConfirm(MainActivity main) {
		super(main, R.layout.dialog_two_button);
		this.main = main;
	}

	@Override
	public void setContent(Dialog dialog) {
		((ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content)).setText(
				main.getResources().getString(R.string.logout_comfirm_message));
		((ExtendedTextView) dialog.findViewById(R.id.negative_btn)).setOnClickListener(this);
		((ExtendedTextView) dialog.findViewById(R.id.positive_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed first for both buttons, so it is already closed before the
		// activity starts the logout work.
		this.dismiss();
		if (v.getId() == R.id.positive_btn) {
			main.doLogoutAcc();
		}
	}

}
