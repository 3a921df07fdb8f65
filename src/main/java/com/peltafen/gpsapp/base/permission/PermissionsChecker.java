package com.peltafen.gpsapp.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Lớp này dùng để check quyền
 */
public class PermissionsChecker {
    /**
     * Cleared by onDestroy; no check may run after that.
     */
    private Activity mActivity;

    public PermissionsChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Kiểm tra phiên bản OS
     * @return false khi OS < 23 ngược lại true
     */
    public boolean shouldCheckPermission() {
        // Below API 23 permissions are granted at install, so runtime checks can be skipped.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Kiểm tra một quyền đã được cấp hay chưa
     * @param permission quyền cần kiểm tra
     * @return true nếu đã được cấp, ngược lại false
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkSelfPermission(String permission) {
        // ContextCompat works on every API level, so this is usable below 23 too.
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Giải phóng tham chiếu activity
     */
    public void onDestroy() {
        mActivity = null;
    }

    /**
     * check all the given permissions
     *
     * @param permissions the permissions to check
     * @return true if all permissions are granted, false if not all granted or none given
     */
    public boolean checkSelfPermissions(String... permissions) {
        // An empty list counts as not granted; a null array throws here.
        if(permissions.length == 0) {
            return false;
        }

        for (String permission : permissions) {
            if (!checkSelfPermission(permission)) {
                return false;
            }
        }
        return true;
    }
}
