package com.peltafen.gpsapp.base.cluster;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.cluster.view.ClusterRenderer;
import com.peltafen.gpsapp.base.map.DoubleMarker;
import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups the items that lie close together on screen at the current zoom into clusters. Going
 * through the items in order, each item not yet taken starts a group with every other item not yet
 * taken within CLUSTER_DISTANCE_DP of it on screen; a group of one is drawn as the item itself
 * (a DoubleMarker), a larger one as a cluster marker with its size, at the group's mean position.
 * It is the map's camera-idle listener (grouping again when the zoom changed or the items did) and
 * marker-click listener (a cluster or item tap goes to the click listeners set here).
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    /**
     * Items closer than this on screen, in dp, share a cluster.
     */
    static final int CLUSTER_DISTANCE_DP = 60;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Context context;
    private final MapManager map;
    private final MarkerManager markerManager = new MarkerManager();
    private final ClusterRenderer<T> renderer;
    private final List<T> items = new ArrayList<>();
    private float clusteredZoom = -1;
    private boolean itemsChanged;

    public ClusterManager(Context context, MapManager map) {
        this.context = context;
        this.map = map;
        this.renderer = new DoubleMarkerRenderer();
        this.renderer.onAdd();
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        renderer.setOnClusterItemClickListener(listener);
    }

    public void clearItems() {
        items.clear();
        itemsChanged = true;
    }

    public void addItem(T item) {
        items.add(item);
        itemsChanged = true;
    }

    /**
     * Groups the items at the camera's zoom and draws them again.
     */
    public void cluster() {
        clusteredZoom = map.googleMap.getCameraPosition().zoom;
        itemsChanged = false;
        renderer.onClustersChanged(group(items, clusteredZoom));
    }

    @Override
    public void onCameraIdle() {
        if (itemsChanged || map.googleMap.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    /**
     * The groups of the items at the given zoom, in the order of their first items.
     */
    static <T extends ClusterItem> Set<Cluster<T>> group(List<T> items, float zoom) {
        // Screen distance in dp of two points is their distance in world units (the world being
        // 1 x 1 in the Mercator projection) times the world's width, 256 * 2^zoom dp.
        double maxDistance = CLUSTER_DISTANCE_DP / (256 * Math.pow(2, zoom));
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        boolean[] taken = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (taken[i]) {
                continue;
            }
            double[] seed = toWorld(items.get(i).getPosition());
            List<T> members = new ArrayList<>();
            for (int j = i; j < items.size(); j++) {
                if (taken[j]) {
                    continue;
                }
                double[] point = toWorld(items.get(j).getPosition());
                if (Math.hypot(point[0] - seed[0], point[1] - seed[1]) <= maxDistance) {
                    taken[j] = true;
                    members.add(items.get(j));
                }
            }
            clusters.add(new StaticCluster<>(members));
        }
        return clusters;
    }

    private static double[] toWorld(LatLng latLng) {
        double x = latLng.longitude / 360 + 0.5;
        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        return new double[]{x, y};
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;
        private final LatLng position;

        StaticCluster(List<T> items) {
            this.items = items;
            double lat = 0;
            double lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            this.position = new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(items);
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }

    /**
     * Draws single items, which are vehicles (VehicleOnline) in this app, through DoubleMarker and
     * clusters as a disc with their size, each kind in its own MarkerManager collection, whose
     * click listener hands the marker's tag to the matching click listener.
     */
    private class DoubleMarkerRenderer implements ClusterRenderer<T> {
        private final MarkerManager.Collection clusterMarkers = markerManager.newCollection();
        private final MarkerManager.Collection itemMarkers = markerManager.newCollection();
        private OnClusterClickListener<T> clusterClickListener;
        private OnClusterItemClickListener<T> itemClickListener;

        @Override
        public void onAdd() {
            clusterMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return clusterClickListener != null
                            && clusterClickListener.onClusterClick((Cluster<T>) marker.getTag());
                }
            });
            itemMarkers.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return itemClickListener != null
                            && itemClickListener.onClusterItemClick((T) marker.getTag());
                }
            });
        }

        @Override
        public void onRemove() {
            clusterMarkers.setOnMarkerClickListener(null);
            itemMarkers.setOnMarkerClickListener(null);
            clusterMarkers.clear();
            itemMarkers.clear();
        }

        @Override
        public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
            clusterMarkers.clear();
            itemMarkers.clear();
            for (Cluster<T> cluster : clusters) {
                if (cluster.getSize() > 1) {
                    TextView view = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.map_marker_cluster, null);
                    view.setText(String.valueOf(cluster.getSize()));
                    DoubleMarker marker = new DoubleMarker();
                    marker.drawCluster(map, cluster, map.getBitmapFromView(view));
                    clusterMarkers.addMarker(marker);
                } else {
                    DoubleMarker marker = new DoubleMarker();
                    marker.drawMarker(map, (VehicleOnline) cluster.getItems().iterator().next(), false);
                    itemMarkers.addMarker(marker);
                }
            }
        }

        @Override
        public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
            clusterClickListener = listener;
        }

        @Override
        public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
            itemClickListener = listener;
        }
    }
}
