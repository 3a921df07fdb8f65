/*
 * Groups DoubleMarker objects into Collections and routes Google Map marker clicks to the listener
 * of the Collection that owns the tapped marker. Each Collection keeps its own marker set and
 * registers every added marker in two shared maps: one keyed by the DoubleMarker, and one keyed by
 * its mPlate Marker, which the map passes to onMarkerClick. Removing or clearing deletes those
 * entries and calls removeMarkerCar on each marker.
 */
package com.peltafen.gpsapp.base.cluster;

import com.peltafen.gpsapp.base.map.DoubleMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarkerManager implements GoogleMap.OnMarkerClickListener {
    private final Map<DoubleMarker, Collection> mAllMarkers = new HashMap<>();
    private final Map<Marker, Collection> mAllMarkerActions = new HashMap<>();

    public class Collection {
        private final Set<DoubleMarker> mMarkers = new HashSet<>();

        private GoogleMap.OnMarkerClickListener mMarkerClickListener;

        public DoubleMarker addMarker(DoubleMarker marker) {
            mMarkers.add(marker);
            mAllMarkers.put(marker, this);
            // Only mPlate is registered for clicks, so a click on any other Marker finds no group
            // and returns false.
            mAllMarkerActions.put(marker.mPlate, this);
            return marker;
        }

        public boolean remove(DoubleMarker marker) {
            if (mMarkers.remove(marker)) {
                mAllMarkers.remove(marker);
                mAllMarkerActions.remove(marker.mPlate);
                marker.removeMarkerCar();
                return true;
            }
            return false;
        }

        public void clear() {
            for (DoubleMarker plateMarker : mMarkers) {
                plateMarker.removeMarkerCar();
                mAllMarkers.remove(plateMarker);
                mAllMarkerActions.remove(plateMarker.mPlate);
            }
            mMarkers.clear();
        }

        /**
         * Sets a custom marker click listener.
         */
        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            mMarkerClickListener = listener;
        }

    }

    /**
     * Get a collection of markers managed by this class.
     */
    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        Collection collection = mAllMarkerActions.get(marker);
        if (collection != null && collection.mMarkerClickListener != null) {
            return collection.mMarkerClickListener.onMarkerClick(marker);
        }
        // Returning false lets the map run its default click handling.
        return false;
    }

    public boolean remove(DoubleMarker marker) {
        Collection collection = mAllMarkers.get(marker);
        // Finds the owning group; a marker that was never added returns false and is left
        // untouched.
        return collection != null && collection.remove(marker);
    }
}
