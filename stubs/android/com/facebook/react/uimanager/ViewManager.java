package com.facebook.react.uimanager;

/*
 * Stand-in for React Native's ViewManager. React Native needs its native libraries and a
 * JavaScript bundle, which are not here. Only the type is used: no package has a view manager.
 */
public abstract class ViewManager {
}
