/*
 * Holds one int, addedTime, tagged PropertyIndex 0; the no-argument constructor leaves it 0.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class AddedTime {
	@PropertyIndex(index = 0)
	public int addedTime;

	public AddedTime() {}

	public AddedTime(int addedTime) {
		this.addedTime = addedTime;
	}
}
