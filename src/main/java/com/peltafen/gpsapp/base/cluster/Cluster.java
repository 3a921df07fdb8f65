/*
 * A group of ClusterItem objects with one map position and an item count.
 */
package com.peltafen.gpsapp.base.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
