/*
 * Holds a start time and a list of AddedTime entries, each built from one int.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.ArrayList;
import java.util.List;

public class TimePoint {
	@PropertyIndex(index = 0)
	public long startTime;
	@PropertyIndex(index = 1)
	public List<AddedTime> addedTimes;

	public static TimePoint parseTimePoint(ExtendedByteBuffer byteBuffer) {
		TimePoint result = new TimePoint();
		result.startTime = byteBuffer.getLong();
		// The count is a signed short read before the entries; zero or a negative value leaves the
		// list empty and reads nothing further.
		short lengthOfAddedTime = byteBuffer.getShort();
		result.addedTimes = new ArrayList<AddedTime>();
		for (int i = 0; i < lengthOfAddedTime; i++) {
			result.addedTimes.add(new AddedTime(byteBuffer.getInt()));
		}
		return result;
	}
}
