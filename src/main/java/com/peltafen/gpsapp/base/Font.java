/*
 * Loads a Roboto typeface from assets into a static field, which stays null until initFont runs.
 */
package com.peltafen.gpsapp.base;

import android.content.Context;
import android.graphics.Typeface;

public class Font {
    public static final String ROBOTO_REGULAR_N = "fonts/Roboto-Regular.ttf";
    public static Typeface ROBOTO_REGULAR;

    public static void initFont(Context context) {
        ROBOTO_REGULAR = Typeface.createFromAsset(context.getAssets(), ROBOTO_REGULAR_N);
    }
}
