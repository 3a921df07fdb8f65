package com.peltafen.gpsapp.base.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The device location while the main screen is shown, from every enabled provider of the
 * framework's LocationManager (GPS and network), keeping the newest fix. Google's fused provider
 * (play-services-location) would need Google Play services running on the device. Without the
 * fine location permission nothing is requested.
 */
public class FusedLocation implements LocationListener {
    private static final long UPDATE_INTERVAL_MS = 10000;
    private static final float UPDATE_DISTANCE_M = 10;

    private static FusedLocation instance;

    private LocationManager locationManager;
    private Location lastLocation;

    private FusedLocation() {
    }

    public static FusedLocation get() {
        if (instance == null) {
            instance = new FusedLocation();
        }
        return instance;
    }

    /**
     * Starts the updates (again) and takes the providers' last known fix as a start.
     */
    public void startLocationUpdates(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        stopLocationUpdates();
        locationManager = (LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (lastLocation == null || last.getTime() > lastLocation.getTime())) {
                lastLocation = last;
            }
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M,
                    this, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * The newest fix, or null when there has been none.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
