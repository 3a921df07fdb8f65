/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served here):
 * the callback that SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
