package com.peltafen.gpsapp.utils;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class SupportVersion {

    /**
     * Android 6.0 (API 23) or newer: runtime permissions exist.
     */
    public static boolean marshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Android 7.0 (API 24) or newer.
     */
    public static boolean nougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
