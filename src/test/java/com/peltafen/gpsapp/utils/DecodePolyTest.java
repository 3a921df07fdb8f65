/*
 * Checks Utils.decodePoly, which turns an encoded polyline string into LatLng points, each decoded
 * pair a delta added to the previous point.
 */
package com.peltafen.gpsapp.utils;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The route of GetRouteHistoryV2, Google's encoded polyline.
 */
public class DecodePolyTest {

    @Test
    public void decodesPointsFromDeltas() {
        ArrayList<LatLng> points = Utils.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");

        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-9);
        assertEquals(-120.2, points.get(0).longitude, 1e-9);
        assertEquals(40.7, points.get(1).latitude, 1e-9);
        assertEquals(-120.95, points.get(1).longitude, 1e-9);
        assertEquals(43.252, points.get(2).latitude, 1e-9);
        assertEquals(-126.453, points.get(2).longitude, 1e-9);
    }

    @Test
    public void emptyRouteHasNoPoints() {
        // An empty string yields an empty list rather than an error.
        assertTrue(Utils.decodePoly("").isEmpty());
    }
}
