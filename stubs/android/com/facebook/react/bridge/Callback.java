package com.facebook.react.bridge;

/*
 * Stand-in for React Native's Callback: a function handed from the JavaScript side to a native
 * module. React Native needs its native libraries and a JavaScript bundle, which are not here.
 */
public interface Callback {

    void invoke(Object... args);
}
