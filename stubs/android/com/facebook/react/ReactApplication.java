package com.facebook.react;

/*
 * Stand-in for React Native's ReactApplication. React Native needs its native libraries and a
 * JavaScript bundle, which are not here.
 */
public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
