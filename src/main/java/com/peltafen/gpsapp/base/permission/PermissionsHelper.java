package com.peltafen.gpsapp.base.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.widget.ExtendedTextView;

/**
 * One-shot helper: once the permissions are granted, or OK is pressed on the denial dialog, it
 * releases everything, so create a new one per request.
 */
public class PermissionsHelper {
    public static final int PERMISSION_REQUEST_CODE = 444;
    /**
     * Kept distinct from PERMISSION_REQUEST_CODE so the activity can tell a return from settings apart
     * from a permission result.
     */
    public static final int PERMISSION_REQUEST_SETTING = 456;
    private Activity mActivity;
    private PermissionsChecker mChecker;
    private String[] mNeedPermissions;
    private OnAllNeedPermissionsGrantedListener mListener;
    private boolean isShowing = false;

    /**
     * constructor
     *
     * @param activity  the Activity what to use the PermissionHelper
     * @param permissions all the permissions what we need, use at sample
     *                    {
     *                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
     *                    Manifest.permission.ACCESS_FINE_LOCATION
     *                    }
     */
    public PermissionsHelper(Activity activity, String[] permissions) {
        mActivity = activity;
        mNeedPermissions = permissions;
        mChecker = new PermissionsChecker(mActivity);
    }

    public void onDestroy() {
        mChecker.onDestroy();

        mActivity = null;
        mChecker = null;
        mNeedPermissions = null;
        mListener = null;
    }

    /**
     * return whether all the permissions are granted
     *
     * @param permissions all the permissions what you want to check
     * @return true if all the permissions granted, else false
     */
    public boolean checkAllPermissions(String... permissions) {
        return mChecker.checkSelfPermissions(permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset just before the test below, so any result that is not a full grant
        // shows the settings dialog.
        isShowing = false;
        // Results that arrive after release are ignored.
        if (hasDestroy()) {
            return;
        }
        // A different request code also falls through to the dialog, so forward only this helper's
        // results.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else if (isShowing == false) {
            showSettingPermissionDialog();
        }
    }

    /**
     * return whether the permissions are granted
     *
     * @param grantResults grantResults{@link ActivityCompat.OnRequestPermissionsResultCallback}
     * @return true if all the permissions granted, else false
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions(String... permissions) {
        // The answer arrives in the activity's onRequestPermissionsResult, which must pass it to
        // this helper.
        ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        if (mListener != null) {
            mListener.onAllNeedPermissionsGranted();
        }
        // Released after the listener runs; later permission results are ignored.
        onDestroy();
    }

    /**
     * start the Permission
     */
    public void startRequestNeedPermissions() {
        // When everything is already granted the listener fires synchronously, so set it before
        // calling this.
        if (mChecker.checkSelfPermissions(mNeedPermissions)) {
            allPermissionsGranted();
        } else {
            requestPermissions(mNeedPermissions);
        }
    }

    /**
     * show a dialog when you are just denied the permission, go to open the permission setting activity
     */
    @SuppressLint("InlinedApi")
    private void showSettingPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.Theme_Dialog)
                .setView(R.layout.dialog_two_button).create();
        // Views from setView exist only once the dialog is shown, so look them up after show().
        dialog.show();
        ExtendedTextView txtContent = (ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content);
        txtContent.setText(mActivity.getResources().getString(R.string.permission_settings_alert));
        ExtendedTextView okButton = (ExtendedTextView) dialog.findViewById(R.id.negative_btn);
        okButton.setText(mActivity.getResources().getString(R.string.btn_ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPermissionsDenied();
                }
                // Denial ends the flow: the helper is released before the dialog closes.
                onDestroy();
                dialog.dismiss();
            }
        });
        ExtendedTextView settingsButton = (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
        settingsButton.setText(mActivity.getResources().getString(R.string.btn_setting));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details-settings screen needs a "package:" URI naming this app.
                Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                intent.setData(uri);
                // The helper is kept alive here so that onActivityResult can check the permissions
                // again on return.
                mActivity.startActivityForResult(intent, PERMISSION_REQUEST_SETTING);
                dialog.dismiss();
            }
        });
    }

    /**
     * the activity result
     *
     * @param requestCode the result code, you should check whether it is PermissionsHelper.PERMISSION_REQUEST_SETTING
     *                    when you use {@link #showSettingPermissionDialog()}
     * @param resultCode  the result code
     * @param data        the intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PERMISSION_REQUEST_SETTING:
                // Returning from settings rechecks the permissions and, if any are still missing,
                // requests them again, which can show the dialog once more.
                startRequestNeedPermissions();
                break;
        }
    }

    /**
     * Settings setOnAllNeedPermissionsGrantedListener
     *
     * @param listener listener
     */
    public void setOnAllNeedPermissionsGrantedListener(OnAllNeedPermissionsGrantedListener listener) {
        mListener = listener;
    }

    public boolean hasDestroy() {
        // True once onDestroy has cleared any of these fields.
        return mActivity == null || mChecker == null || mNeedPermissions == null;
    }

    public interface OnAllNeedPermissionsGrantedListener {

        /**
         * call it when user granted all the permissions you need
         */
        void onAllNeedPermissionsGranted();

        /**
         * call it when user denied one of the permissions what you need
         * and then clicked ok on the setting dialog
         */
        void onPermissionsDenied();
    }
}
