package com.peltafen.gpsapp.gpslibs.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.utils.Utils;

/**
 * Forced update, shown for login status 5: the update message and a button that opens the store
 * page. It cannot be closed (no toolbar, not cancelable), and the button does not dismiss it, so
 * the app stays blocked until it is updated.
 */
public class AlertUpdateDialogFragment extends AbstractDialogFragment implements View.OnClickListener {

    public static AlertUpdateDialogFragment newInstance() {
        AlertUpdateDialogFragment fragment = new AlertUpdateDialogFragment();
        fragment.setArguments(buildParentArguments(R.string.app_name, R.layout.alert_update_dialog, false));
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    protected void setContent(View view) {
        ((TextView) view.findViewById(R.id.alert_update_message)).setText(R.string.update_software);
        Button updateBtn = view.findViewById(R.id.alert_update_btn);
        updateBtn.setText(R.string.btn_retry);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.showAppCHPlay(getActivity(), getString(R.string.app_url_store));
    }
}
