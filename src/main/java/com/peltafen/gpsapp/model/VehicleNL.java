/*
 * Holds three indexed values: a float capacity, a fuel-use flag and a float litre count.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class VehicleNL {
	@PropertyIndex(index = 0)
	public float capacity;
	@PropertyIndex(index = 1)
	public boolean isUseFuel;
	@PropertyIndex(index = 2)
	public float numberOfLiters;


}
