/*
 * Gives the two runtime permissions the app requests, writing external storage and fine location,
 * short names for use in checks and requests.
 */
package com.peltafen.gpsapp.base.permission;

import android.Manifest;

/**
 * Permission type
 */
public final class DangerousPermissions {
    public static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
}
