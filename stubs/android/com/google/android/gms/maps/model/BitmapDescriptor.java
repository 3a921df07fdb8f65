/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * BitmapDescriptor, a marker image. It keeps what it was made from, a Bitmap or a drawable
 * resource id, so a test can read which image a marker shows.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Test-facing: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Test-facing: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
