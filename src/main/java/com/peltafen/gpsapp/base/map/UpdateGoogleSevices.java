package com.peltafen.gpsapp.base.map;

import android.app.Dialog;

import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.constant.RequestCode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks that Google Play services are installed, enabled and current enough for the map, and
 * offers the user the fix (install, update or enable) through the library's own dialog.
 */
public class UpdateGoogleSevices {
    private final BaseActivity activity;
    private final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

    public UpdateGoogleSevices(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isCheckGoogleService() {
        return availability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Shows the library's dialog for the current problem. A problem the user cannot fix has no
     * dialog, and then nothing is shown.
     */
    public void show() {
        int status = availability.isGooglePlayServicesAvailable(activity);
        Dialog dialog = availability.getErrorDialog(activity, status, RequestCode.RESOLUTION_REQUIRED);
        if (dialog != null) {
            dialog.show();
        }
    }
}
