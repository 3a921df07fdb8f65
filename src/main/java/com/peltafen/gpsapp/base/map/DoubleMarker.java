package com.peltafen.gpsapp.base.map;

import android.graphics.Bitmap;

import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A vehicle on the map as two markers at its position: the car icon (flat, turned to the
 * vehicle's heading) and the plate label over it, which takes the taps and carries the vehicle as
 * its tag. A cluster is drawn as the plate marker alone, tagged with the cluster.
 */
public class DoubleMarker {
    public Marker mCar;
    public Marker mPlate;

    /**
     * The selected vehicle, drawn above the others with the selected label.
     */
    public void drawMarkerActive(MapManager map, VehicleOnline vehicle) {
        drawMarker(map, vehicle, true);
    }

    /**
     * Draws the vehicle and sets its markerCar and markerPlate, which its live moves use.
     */
    public void drawMarker(MapManager map, VehicleOnline vehicle, boolean isActive) {
        Bitmap car = map.getMarkerBitmapFromView(vehicle, false, false);
        Bitmap plate = map.getMarkerBitmapFromView(vehicle, true, isActive);
        float zIndex = isActive ? 2 : 0;
        mCar = map.googleMap.addMarker(new MarkerOptions().position(vehicle.getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(car))
                .flat(true).anchor(0.5f, 0.5f).rotation(vehicle.direction).zIndex(zIndex));
        // The label's top part is as tall as the icon: anchoring at half of it centres it on the icon.
        mPlate = map.googleMap.addMarker(new MarkerOptions().position(vehicle.getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(plate))
                .anchor(0.5f, car.getHeight() / 2f / plate.getHeight()).zIndex(zIndex + 1));
        mPlate.setTag(vehicle);
        vehicle.markerCar = mCar;
        vehicle.markerPlate = mPlate;
    }

    public void drawCluster(MapManager map, Cluster<?> cluster, Bitmap icon) {
        mPlate = map.googleMap.addMarker(new MarkerOptions().position(cluster.getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 0.5f).zIndex(1));
        mPlate.setTag(cluster);
    }

    public void removeMarkerCar() {
        if (mCar != null) {
            mCar.remove();
        }
        if (mPlate != null) {
            mPlate.remove();
        }
    }
}
