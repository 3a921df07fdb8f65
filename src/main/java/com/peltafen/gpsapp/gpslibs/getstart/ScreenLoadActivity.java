/*
 * Splash activity that shows a launch image, gates start-up on isUpdateGoogleSevices, then routes
 * to the main home activity. On Marshmallow and later, the location and storage permissions must
 * be granted first through PermissionsHelper. Its callbacks, together with the forwarded
 * permission and activity results, decide when initApplication runs. Earlier versions launch at
 * once, and launching finishes this activity.
 */
package com.peltafen.gpsapp.gpslibs.getstart;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.permission.PermissionsHelper;
import com.peltafen.gpsapp.config.ActivityMap;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.SupportVersion;
import com.peltafen.gpsapp.widget.image.RecyclingImageView;

/**
 * Start activity
 */
public class ScreenLoadActivity extends BaseActivity {
    private static final String LINK_BKG_LOAD_SCREEN = "file:///android_asset/review/launch_screen.png";
    private PermissionsHelper permissionsHelper;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_load_activity);

        initStart();

        RecyclingImageView splash_screen = (RecyclingImageView) this.findViewById(R.id.splash_screen);
        splash_screen.setImageReview(LINK_BKG_LOAD_SCREEN);

        // When this check returns false, onCreate stops here and the splash stays on screen with
        // no launch.
        if (!isUpdateGoogleSevices()) {
            return;
        }

        if (SupportVersion.marshmallow()) {
            checkPermissions();
        } else {
            initApplication();
        }
    }

    private void loadHomeActivity(ActivityMap map) {
        Intent mainActivity = new Intent(this, map.getActivityClass());
        // CLEAR_TOP together with finish() below keeps the splash out of the back stack, so
        // pressing back on the home screen does not return here.
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        map.setRunning();
        startActivity(mainActivity);
        finish();
    }

    private void initStart() {
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private void initApplication() {
        // The log folder name is set before the home activity starts, so logging from there uses
        // the app name.
        LogFile.setFolderName(getResources().getString(R.string.app_name));
        loadHomeActivity(ActivityMap.MAIN_HOME);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {

        permissionsHelper = new PermissionsHelper(this, permissions);
        // When everything is already granted, the helper is released and the app starts
        // immediately. Otherwise the helper asks for the missing permissions and the listener
        // below decides the outcome.
        if (permissionsHelper.checkAllPermissions(permissions)) {
            permissionsHelper.onDestroy();
            // Show activity, load data
            initApplication();
        } else {
            permissionsHelper.startRequestNeedPermissions();
        }

        permissionsHelper.setOnAllNeedPermissionsGrantedListener(new PermissionsHelper.OnAllNeedPermissionsGrantedListener() {
            @Override
            public void onAllNeedPermissionsGranted() {
                initApplication();
            }

            @Override
            public void onPermissionsDenied() {
                // A denial runs this method again, which builds a new helper and asks once more,
                // so the home screen opens only after both permissions are granted.
                checkPermissions();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system result is passed on so the helper can fire the granted or denied callback.
        permissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned activity result is passed to the helper, which checks the permissions again
        // on return from settings.
        permissionsHelper.onActivityResult(requestCode, resultCode, data);
    }
}
