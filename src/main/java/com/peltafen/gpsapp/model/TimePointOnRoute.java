/*
 * Holds only a start time, set at construction.
 */
package com.peltafen.gpsapp.model;

public class TimePointOnRoute {
	public long startTime;

	public TimePointOnRoute(long startTime) {
		this.startTime = startTime;
	}
}
