/*
 * Drives MapManager against a GoogleMap that the test builds itself and hands over through
 * onMapReadyFinish, then reads the results back through getMarkers and getCameraPosition. One test
 * checks the route markers and the stop marker's text, one checks the camera for zero, one and two
 * points, and one checks that location updates move the camera only once the fine location
 * permission is granted.
 */
package com.peltafen.gpsapp.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.gps.FusedLocation;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.utils.Utils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The route markers, the camera fitting and "my location" of MapManager, on the stand-in map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
    private MainActivity main;
    private MapManager mapManager;
    private GoogleMap map;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).get();
        mapManager = new MapManager(main);
        map = new GoogleMap();
        mapManager.onMapReadyFinish(map);
    }

    /**
     * Returns the first marker whose icon has the given drawable id; if no marker has it, the test
     * fails with that id in the message.
     */
    private Marker markerWithIcon(int drawable) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getIcon().getResourceId() == drawable) {
                return marker;
            }
        }
        throw new AssertionError("no marker with icon " + drawable);
    }

    @Test
    public void routeMarkersSitAtTheirPoints() {
        LatLng start = new LatLng(21.0, 105.8);
        LatLng end = new LatLng(21.1, 105.9);
        LatLng lost = new LatLng(21.02, 105.82);
        LatLng back = new LatLng(21.03, 105.83);
        LatLng stop = new LatLng(21.05, 105.85);
        mapManager.drawPointStart(start);
        mapManager.drawPointEnd(end);
        mapManager.drawLostGSM(lost);
        mapManager.drawReceivedGSM(back);
        // A wire time: UTC seconds + 7 h.
        mapManager.drawStopPoint(stop, 1700000000L + 7 * 3600, 3900);

        assertEquals(5, map.getMarkers().size());
        assertEquals(start, markerWithIcon(R.drawable.map_point_start).getPosition());
        assertEquals(end, markerWithIcon(R.drawable.map_point_end).getPosition());
        assertEquals(lost, markerWithIcon(R.drawable.map_gsm_lost).getPosition());
        assertEquals(back, markerWithIcon(R.drawable.map_gsm_received).getPosition());
        Marker stopMarker = markerWithIcon(R.drawable.map_point_stop);
        assertEquals(stop, stopMarker.getPosition());
        int locale = Setting.get().getLocale();
        // The title is expected at 1700000000000 ms, which is the wire time minus 25200 seconds (7
        // h) times 1000, so MapManager has to remove the offset and convert to milliseconds; the
        // stop duration 3900 goes unchanged to formatTimeStop.
        assertEquals(Utils.formatDateTimeShort(1700000000000L, locale), stopMarker.getTitle());
        assertEquals(Utils.formatTimeStop(3900, locale), stopMarker.getSnippet());
    }

    @Test
    public void fittingCopesWithNoneOneAndManyPoints() {
        CameraPosition before = map.getCameraPosition();
        mapManager.zoomBoundCameraByLatLngs(new ArrayList<LatLng>());
        assertEquals(before.target, map.getCameraPosition().target);
        assertEquals(before.zoom, map.getCameraPosition().zoom, 0);

        LatLng one = new LatLng(21.0, 105.8);
        // A single point has bounds of zero size, so the camera centres on it at the fixed
        // ZOOM_FOCUS.
        mapManager.zoomBoundCameraByLatLngs(Arrays.asList(one));
        assertEquals(one, map.getCameraPosition().target);
        assertEquals(MapManager.ZOOM_FOCUS, map.getCameraPosition().zoom, 0);

        mapManager.zoomBoundCameraByLatLngs(Arrays.asList(new LatLng(21.0, 105.7), new LatLng(21.01, 105.9)));
        CameraPosition camera = map.getCameraPosition();
        // The points span 105.7 to 105.9, so the centre longitude is 105.8 and each point lies 0.1
        // degrees from it.
        assertEquals(105.8, camera.target.longitude, 1e-9);
        // Both points are on screen, and one zoom level closer they would not be.
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // At zoom z the 360 degrees of the map are 256 × 2^z dp wide; 1080 px at density 3 is 360
        // dp, and half of that at zoom 11 is 180 / 524288 × 360 ≈ 0.124 degrees, which passes,
        // while zoom 10 gives 0.247, half of which is still above 0.1.
        double halfScreenDegrees = metrics.widthPixels / 2.0
                / (256 * metrics.density * Math.pow(2, camera.zoom)) * 360;
        assertTrue(halfScreenDegrees > 0.1);
        assertTrue(halfScreenDegrees / 2 < 0.1);
    }

    @Test
    public void myLocationFollowsTheDeviceOnlyWithThePermission() {
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        FusedLocation.get().startLocationUpdates(main);
        // The application starts without the location permission, so this first start must
        // register nothing.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FusedLocation.get().startLocationUpdates(main);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.77);
        fix.setLongitude(106.7);
        fix.setTime(System.currentTimeMillis());
        // The second start registered a listener, so the fix reaches it; idling the main looper
        // runs whatever delivery was posted there before the camera is moved.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        mapManager.moveToMyLocation();
        assertEquals(new LatLng(10.77, 106.7), map.getCameraPosition().target);

        // stopLocationUpdates has to remove the listener that the second start added.
        FusedLocation.get().stopLocationUpdates();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
