package com.facebook.react.bridge;

import android.app.Activity;

/*
 * Stand-in for React Native's ReactContextBaseJavaModule. React Native needs its native libraries
 * and a JavaScript bundle, which are not here.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    /** The ReactActivity shown now, or null when none is. */
    protected final Activity getCurrentActivity() {
        return mReactContext.getCurrentActivity();
    }
}
