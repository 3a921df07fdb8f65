package com.peltafen.gpsapp.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen metrics, taken again by every activity as it is created.
 */
public class ScreenUtils {

    private static DisplayMetrics displayMetrics;

    public static void initAll(Activity activity) {
        displayMetrics = activity.getResources().getDisplayMetrics();
    }
}
