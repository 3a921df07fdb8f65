package com.peltafen.gpsapp.base.map;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Marker turns and moves, run by ValueAnimators on the calling (main) thread.
 */
public class MarkerAnimation {

    private MarkerAnimation() {
    }

    /**
     * Initial bearing of the great circle from one position to the other, in degrees clockwise
     * from north, 0 to 360; e.g. due east is 90.
     */
    public static double bearingBetweenLocations(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(toLat);
        double x = Math.cos(fromLat) * Math.sin(toLat)
                - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /**
     * Turns the marker to toRotation over durationMs, the short way round (from 350 to 10 it
     * turns 20 degrees through north).
     */
    public static void rotateMarker(Interpolator interpolator, final Marker marker, float toRotation,
                                    int durationMs) {
        final float startRotation = marker.getRotation();
        final float delta = ((toRotation - startRotation) % 360 + 540) % 360 - 180;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(interpolator);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                marker.setRotation(((startRotation + delta * fraction) % 360 + 360) % 360);
            }
        });
        animator.start();
    }

    /**
     * Moves the plate and the car marker together to target over durationMs, each from where it
     * is now, along the path latLngInterpolator gives.
     */
    public static void animateMarkerToDefault(final Marker plate, final Marker car, final LatLng target,
                                              final LatLngInterpolator latLngInterpolator, int durationMs) {
        final LatLng plateStart = plate.getPosition();
        final LatLng carStart = car.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                plate.setPosition(latLngInterpolator.interpolate(fraction, plateStart, target));
                car.setPosition(latLngInterpolator.interpolate(fraction, carStart, target));
            }
        });
        animator.start();
    }
}
