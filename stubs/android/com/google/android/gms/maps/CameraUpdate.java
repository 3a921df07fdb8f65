/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * CameraUpdate, a camera change made by CameraUpdateFactory. The stand-in works out the new
 * camera itself: at zoom z the world is 256 * 2^z dp wide in the Mercator projection, as on the
 * library's map, and zoom stays within 2..21.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update; mapPadding is the map's left, top, right and bottom padding,
     * which a fitted box stays clear of.
     */
    CameraPosition apply(CameraPosition current, int[] mapPadding) {
        if (bounds == null) {
            float newZoom = zoom != null ? clampZoom(zoom) : current.zoom;
            return new CameraPosition(target, newZoom);
        }
        double availableWidth = Math.max(1, width - 2 * padding - mapPadding[0] - mapPadding[2]);
        double availableHeight = Math.max(1, height - 2 * padding - mapPadding[1] - mapPadding[3]);
        double worldPx = 256 * Resources.getSystem().getDisplayMetrics().density;

        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (north - south) / (2 * Math.PI);
        double newZoom = MAX_ZOOM;
        if (lngFraction > 0) {
            newZoom = Math.min(newZoom, log2(availableWidth / (worldPx * lngFraction)));
        }
        if (latFraction > 0) {
            newZoom = Math.min(newZoom, log2(availableHeight / (worldPx * latFraction)));
        }
        LatLng center = new LatLng(latitudeOf((north + south) / 2),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        return new CameraPosition(center, clampZoom((float) newZoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}
