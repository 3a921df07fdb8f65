/*
 * Holds one temperature report row: distance, temperature, start and end times and addresses.
 * parseTemperature reads two doubles, two longs and two short strings in that order, which must
 * match the stream because each read advances the buffer.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class ReportTemperature {
	@PropertyIndex(index = 0)
	public double totalKm;
	@PropertyIndex(index = 1)
	public double temperature;
	@PropertyIndex(index = 2)
	public long startTime;
	@PropertyIndex(index = 3)
	public long endTime;
	@PropertyIndex(index = 4)
	public String startAddress;
	@PropertyIndex(index = 5)
	public String endAddress;

	public static ReportTemperature parseTemperature(ExtendedByteBuffer byteBuffer)
	{
		ReportTemperature result = new ReportTemperature();
		result.totalKm = byteBuffer.getDouble();
		result.temperature = byteBuffer.getDouble();
		result.startTime = byteBuffer.getLong();
		result.endTime = byteBuffer.getLong();
		result.startAddress = byteBuffer.getShortString();
		result.endAddress = byteBuffer.getShortString();


		return result;
	}
}
