package com.peltafen.gpsapp.base.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth taken as a sphere of radius 6371009 m.
 */
public class SphericalUtil {
    static final double EARTH_RADIUS = 6371009;

    /**
     * Positions closer than this are taken as the same place, in metres.
     */
    static final double SAME_PLACE_DISTANCE = 1;

    private SphericalUtil() {
    }

    /**
     * Angle between the two positions seen from the earth's centre, in radians (haversine).
     */
    static double computeAngleBetween(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double dLat = toLat - fromLat;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(fromLat) * Math.cos(toLat) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    /**
     * Great-circle distance in metres.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        return computeAngleBetween(from, to) * EARTH_RADIUS;
    }

    /**
     * True when the two positions are the same place (under a metre apart), so there is no move
     * to show between them.
     */
    public static boolean isBetweenLatlng(LatLng from, LatLng to) {
        return computeDistanceBetween(from, to) < SAME_PLACE_DISTANCE;
    }
}
