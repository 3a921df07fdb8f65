/*
 * Anything with a LatLng map position that can be clustered.
 */
package com.peltafen.gpsapp.base.cluster;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
