package com.babisoft.ReactNativeLocalization;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the native half of react-native-localization. It belongs to React Native, which
 * needs its native libraries and a JavaScript bundle that are not here; its module serves only
 * the JavaScript side, so this package has none.
 */
public class ReactNativeLocalizationPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
