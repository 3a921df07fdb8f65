/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * CameraPosition, the camera's target and zoom (the stand-in map has no tilt or bearing).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
