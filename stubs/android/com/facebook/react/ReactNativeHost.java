package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for React Native's ReactNativeHost. React Native needs its native libraries and a
 * JavaScript bundle, which are not here: this host loads no JavaScript and only holds the
 * context with the native modules of its packages, which a ReactActivity asks for.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /**
     * The context of the React instance. On first use it is built, with the native modules of
     * getPackages(); later calls return the same one, as long as the application lives.
     */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : getPackages()) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
            }
            reactContext.setNativeModules(modules);
            mReactContext = reactContext;
        }
        return mReactContext;
    }

    protected abstract List<ReactPackage> getPackages();

    // The two below are overridden by the application; with no JavaScript to load, the stand-in
    // does not use them.
    protected abstract String getJSMainModuleName();

    public abstract boolean getUseDeveloperSupport();
}
