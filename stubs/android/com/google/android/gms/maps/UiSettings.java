/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * UiSettings, the map's gestures and its toolbar switch. The stand-in draws nothing and takes no
 * gestures, so there is nothing for them to switch.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
