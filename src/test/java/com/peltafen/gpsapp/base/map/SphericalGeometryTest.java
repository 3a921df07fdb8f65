/*
 * Checks the static geometry helpers with fixed points: bearings toward the four compass points,
 * distances against the sphere radius, the closeness test, and the midpoints of the linear and
 * great-circle interpolators.
 */
package com.peltafen.gpsapp.base.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

/**
 * Bearing, distance and the interpolations on the sphere (SphericalUtil, MarkerAnimation,
 * LatLngInterpolator).
 */
public class SphericalGeometryTest {
    private static final LatLng HANOI = new LatLng(21.0, 105.8);

    @Test
    public void bearingIsClockwiseFromNorth() {
        assertEquals(0, MarkerAnimation.bearingBetweenLocations(HANOI, new LatLng(21.1, 105.8)), 1e-9);
        // A point on the same parallel is reached by a great circle that starts slightly poleward,
        // so east and west are only near 90 and 270; north and south lie on the meridian and are
        // exact.
        assertEquals(90, MarkerAnimation.bearingBetweenLocations(HANOI, new LatLng(21.0, 105.9)), 0.1);
        assertEquals(180, MarkerAnimation.bearingBetweenLocations(HANOI, new LatLng(20.9, 105.8)), 1e-9);
        assertEquals(270, MarkerAnimation.bearingBetweenLocations(HANOI, new LatLng(21.0, 105.7)), 0.1);
    }

    @Test
    public void distanceIsInMetresOnTheSphere() {
        // One degree of latitude is pi / 180 of the radius 6371009 m.
        assertEquals(111195.08, SphericalUtil.computeDistanceBetween(HANOI, new LatLng(22.0, 105.8)), 0.01);
        // One degree of longitude shrinks with the cosine of the latitude.
        assertEquals(111195.08 * Math.cos(Math.toRadians(60)),
                SphericalUtil.computeDistanceBetween(new LatLng(60, 10), new LatLng(60, 11)), 2);

        // 0.000005 degrees of latitude is about 0.56 m and 0.00005 about 5.6 m, so the limit of
        // isBetweenLatlng lies between these two distances.
        assertTrue(SphericalUtil.isBetweenLatlng(HANOI, new LatLng(21.000005, 105.8)));
        assertFalse(SphericalUtil.isBetweenLatlng(HANOI, new LatLng(21.00005, 105.8)));
    }

    @Test
    public void linearFixedTakesTheShortWayAcrossTheAntimeridian() {
        LatLng middle = new LatLngInterpolator.LinearFixed()
                .interpolate(0.5f, new LatLng(10, 179), new LatLng(20, -179));
        assertEquals(15, middle.latitude, 1e-9);
        // 179 and -179 are only 2 degrees apart across the antimeridian, so the short-way midpoint
        // lies on it, where +180 and -180 name the same meridian.
        assertEquals(180, Math.abs(middle.longitude), 1e-9);
    }

    @Test
    public void sphericalFollowsTheGreatCircle() {
        LatLng a = new LatLng(60, 0);
        LatLng b = new LatLng(60, 90);
        LatLng middle = new LatLngInterpolator.Spherical().interpolate(0.5f, a, b);
        // Adding the two unit vectors gives the midpoint direction (0.5, 0.5, 1.732), which is at
        // longitude 45 by symmetry and at latitude atan(1.732 / 0.707) ≈ 67.8 degrees.
        assertEquals(45, middle.longitude, 1e-9);
        // The great circle bends toward the pole, and halves the distance.
        assertTrue(middle.latitude > 65);
        assertEquals(SphericalUtil.computeDistanceBetween(a, b) / 2,
                SphericalUtil.computeDistanceBetween(a, middle), 1);
    }
}
