/*
 * Places a direction marker halfway between two map points. initDirectionPoint must run first: it
 * stores the bearing from MarkerAnimation and the plain average of the latitudes and longitudes,
 * which drawMarkerDirection hands to MapManager.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.base.map.MapManager;
import com.peltafen.gpsapp.base.map.MarkerAnimation;
import com.google.android.gms.maps.model.LatLng;

public class DirectionPoint {
	public float direction;
	public LatLng position;
	
	public DirectionPoint initDirectionPoint(LatLng latlng1, LatLng latlng2) {
		direction = (float) MarkerAnimation.bearingBetweenLocations(latlng1, latlng2);
		position = new LatLng((latlng1.latitude + latlng2.latitude)/2, (latlng1.longitude + latlng2.longitude)/2);
		return this;
	}
	
	public void drawMarkerDirection(MapManager mapManager) {
		mapManager.drawPointDiretion(position, direction);
	}
}
