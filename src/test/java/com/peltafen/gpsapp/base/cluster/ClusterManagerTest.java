/*
 * Checks ClusterManager.group on three points lying east of each other at one latitude; each
 * cluster's size is read in the iteration order of the returned set, so the expected lists depend
 * on that order as well as on the grouping.
 */
package com.peltafen.gpsapp.base.cluster;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Items are grouped by their distance on screen, which grows with the zoom.
 */
public class ClusterManagerTest {

    private static ClusterItem at(final double lat, final double lng) {
        return new ClusterItem() {
            @Override
            public LatLng getPosition() {
                return new LatLng(lat, lng);
            }
        };
    }

    private static List<Integer> sizes(Set<Cluster<ClusterItem>> clusters) {
        List<Integer> sizes = new ArrayList<>();
        for (Cluster<ClusterItem> cluster : clusters) {
            sizes.add(cluster.getSize());
        }
        return sizes;
    }

    @Test
    public void nearItemsMergeWhenZoomedOutAndSplitWhenZoomedIn() {
        // b is 1 km east of a, c 50 km east of a.
        List<ClusterItem> items = Arrays.asList(at(21.0, 105.8), at(21.0, 105.8096), at(21.0, 106.281));

        // At latitude 21 a step of 0.0096 degrees of longitude is about 1 km and one of 0.481
        // degrees about 50 km, so zoom 5 joins all three, zoom 10 only the near pair and zoom 14
        // none.
        assertEquals(Arrays.asList(3), sizes(ClusterManager.group(items, 5)));
        assertEquals(Arrays.asList(2, 1), sizes(ClusterManager.group(items, 10)));
        assertEquals(Arrays.asList(1, 1, 1), sizes(ClusterManager.group(items, 14)));

        Cluster<ClusterItem> pair = ClusterManager.group(items, 10).iterator().next();
        // The expected centre is the mean of the pair's longitudes: (105.8 + 105.8096) / 2 =
        // 105.8048.
        assertEquals(105.8048, pair.getPosition().longitude, 1e-9);
    }
}
