package com.peltafen.gpsapp.base.cluster.view;

import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.base.cluster.ClusterItem;
import com.peltafen.gpsapp.base.cluster.ClusterManager;

import java.util.Set;

/**
 * Generic over the item type so the click listeners it receives get the same ClusterItem subtype
 * the manager clusters, with no casts. Cluster sets passed to onClustersChanged may hold any
 * Cluster subtype.
 */
public interface ClusterRenderer<T extends ClusterItem> {
    /**
     * Called when the renderer is added to a {@link ClusterManager}.
     */
    void onAdd();

    /**
     * Called when the renderer is removed from a {@link ClusterManager}.
     */
    void onRemove();

    /**
     * Called when the clusters should be re-rendered.
     *
     * @param clusters clusters to be rendered.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /**
     * Called to set a {@link ClusterManager.OnClusterClickListener}.
     *
     * @param listener listener to be set.
     */
    void setOnClusterClickListener(ClusterManager.OnClusterClickListener<T> listener);

    /**
     * Called to set a {@link ClusterManager.OnClusterItemClickListener}.
     *
     * @param listener listener to be set.
     */
    void setOnClusterItemClickListener(ClusterManager.OnClusterItemClickListener<T> listener);
}
