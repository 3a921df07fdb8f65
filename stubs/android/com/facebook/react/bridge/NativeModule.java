package com.facebook.react.bridge;

import java.util.Map;

/*
 * Stand-in for React Native's NativeModule. React Native needs its native libraries and a
 * JavaScript bundle, which are not here.
 */
public interface NativeModule {

    /** The name the JavaScript side knows the module by (NativeModules.<name>). */
    String getName();

    /** Values the JavaScript side reads as properties of the module. */
    Map<String, Object> getConstants();
}
