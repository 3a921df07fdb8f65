/*
 * Plain holder for driver and device details with no parse method; driverLicense, driverName,
 * mobileNumber and VIN start as empty strings, while the two status labels start null.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class VehicleHTN {

	public VehicleHTN() {
		super();
	}
	@PropertyIndex(index = 0)
	public int doorOpenCount;
	@PropertyIndex(index = 1)
	public String driverLicense = "";
	@PropertyIndex(index = 2)
	public String driverName = "";
	@PropertyIndex(index = 3)
	public int drivingViolationCount;
	@PropertyIndex(index = 4)
	public String memoryStatusLabel;
	@PropertyIndex(index = 5)
	public int minutesOfDrivingTimeContinuous;
	@PropertyIndex(index = 6)
	public int minutesOfDrivingTimeInDay;
	@PropertyIndex(index = 7)
	public String mobileNumber = "";
	@PropertyIndex(index = 8)
	public String printerLineStatus;
	@PropertyIndex(index = 9)
	public String VIN = "";

}
