/*
 * A two-button alert shows a route message given by the caller. The dialog closes on either
 * button. The positive button then asks the owning route-history fragment to request the route
 * again.
 */
package com.peltafen.gpsapp.gpslibs.home.route;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialog;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class DialogRouteEmptyAlert extends AbstractDialog implements View.OnClickListener {
	private String message;
	private RouteHistoryFragment routeFragment;

	public DialogRouteEmptyAlert(MainActivity main, RouteHistoryFragment routeFragment, String message) {
		super(main, R.layout.dialog_two_button);
		this.routeFragment = routeFragment;
		this.message = message;
	}

	@Override
	public void setContent(Dialog view) {
		((ExtendedTextView) view.findViewById(R.id.dialog_two_btn_content)).setText(message);
		((ExtendedTextView) view.findViewById(R.id.negative_btn)).setOnClickListener(this);
		((ExtendedTextView) view.findViewById(R.id.positive_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the switch, so the retry runs after it is gone.
		dismiss();
		switch (v.getId()) {
			case R.id.negative_btn:
				this.dismiss();
				break;

			case R.id.positive_btn:
				routeFragment.retryRequestRoute();
				break;
		}
	}
}
