package com.peltafen.gpsapp.base.gps;

import com.peltafen.gpsapp.gpslibs.MainActivity;

/**
 * Made by MainActivity and kept in a field that nothing reads; location updates reach the map
 * through FusedLocation instead.
 */
public class LocationUpdateChanged {

    public LocationUpdateChanged(MainActivity main) {
    }
}
