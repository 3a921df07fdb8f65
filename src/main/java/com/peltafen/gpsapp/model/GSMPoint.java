/*
 * Record of four values read from a binary buffer. parseGSMPoint reads int, int, long, int in
 * PropertyIndex order, so startTime sits between the two point ints and duration.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class GSMPoint {
	@PropertyIndex(index=0)
	public int startPoint;
	@PropertyIndex(index=1)
	public int endPoint;
	@PropertyIndex(index=2)
	public long startTime;
	@PropertyIndex(index=3)
	public int duration;
	
	public static GSMPoint parseGSMPoint(ExtendedByteBuffer buffer) {
		GSMPoint gsm = new GSMPoint();
		gsm.startPoint = buffer.getInt();
		gsm.endPoint = buffer.getInt();
		gsm.startTime = buffer.getLong();
		gsm.duration = buffer.getInt();
		return gsm;
	}
}
