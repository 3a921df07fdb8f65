/*
 * Holds one vehicle's lock record; parseLockVehicle reads id, plate, status and reason in
 * PropertyIndex order. lockStatus keeps the raw int from the buffer, and LockStatus.getLockStatus
 * turns it into a constant.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class LockedVehicle {
	@PropertyIndex(index = 0)
	public long lockVehicleId = -1;
	@PropertyIndex(index = 1)
	public String lockVehiclePlate = "";
	@PropertyIndex(index = 2)
	public int lockStatus;
	@PropertyIndex(index = 3)
	public String reasonLocked = "";

	public enum LockStatus {
		UNKNOW(0), // Trạng thái ko xác định
		LOCK(1), // Trạng thái khóa
		UN_LOCK(2);// Trạng thái ko khóa

		private int id;

		LockStatus(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		/**
		 * Numbers other than 0, 1 and 2 map to UNKNOW instead of null, unlike
		 * IconCode.getIconCode.
		 */
		public static LockStatus getLockStatus(int value) {
			for (LockStatus status : values()) {
				if (value == status.getId()) {
					return status;
				}
			}
			return UNKNOW;
		}
	}


	public static LockedVehicle parseLockVehicle(ExtendedByteBuffer byteBuffer)
	{
		LockedVehicle result = new LockedVehicle();

		result.lockVehicleId = byteBuffer.getLong();
		result.lockVehiclePlate = byteBuffer.getShortString();
		result.lockStatus = byteBuffer.getInt();
		result.reasonLocked = byteBuffer.getShortString();

		return result;
	}

}
