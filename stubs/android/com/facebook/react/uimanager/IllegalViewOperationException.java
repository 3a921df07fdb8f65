package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's IllegalViewOperationException. React Native needs its native
 * libraries and a JavaScript bundle, which are not here.
 */
public class IllegalViewOperationException extends RuntimeException {
}
