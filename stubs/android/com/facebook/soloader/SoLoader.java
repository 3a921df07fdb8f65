package com.facebook.soloader;

import android.content.Context;

/*
 * Stand-in for SoLoader, which loads React Native's native libraries. Those libraries are not
 * here (React Native needs them and a JavaScript bundle), so there is nothing to load.
 */
public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
