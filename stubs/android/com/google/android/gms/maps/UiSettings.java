/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * UiSettings, the map's scroll and zoom gestures and its toolbar switch (all on by default, as in
 * the library). The stand-in draws nothing, so they are only kept for a run or a test to read.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean mapToolbar = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
