package com.peltafen.gpsapp.utils;

/**
 * Coordinate kept in full double precision; on the wire it is two doubles, latitude first.
 */
public class ExtLatLng {
    public double latitude;
    public double longitude;

    public ExtLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
