/*
 * Wraps one velocity byte, which parseVelocityPoint reads as a single byte; being a signed Java
 * byte, wire values above 127 come back negative.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class VelocityPoint {
	@PropertyIndex(index = 0)
	public byte velocityPoint;
	public VelocityPoint() { super(); }
	public VelocityPoint(byte velocityPoint) {
		super();
		this.velocityPoint = velocityPoint;
	}

	public static VelocityPoint parseVelocityPoint(ExtendedByteBuffer byteBuffer)
	{
		VelocityPoint result = new VelocityPoint();
		result.velocityPoint = byteBuffer.getByte();
		return result;
	}
}
