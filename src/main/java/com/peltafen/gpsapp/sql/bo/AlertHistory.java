/*
 * Holds one alert as kept in the local alert table, together with the user it belongs to and a
 * read flag. onUpdateAlert fills it from a received alert message.
 */
package com.peltafen.gpsapp.sql.bo;

import com.peltafen.gpsapp.protocol.tcp.recv.AlertMessage;
import com.google.android.gms.maps.model.LatLng;

public class AlertHistory
{
	public int alerId;
	
	public byte warningType;
	public long vehicleId;
	public String vehiclePlate;
	public long timeStart;
	public LatLng location;
	public String warningContent;
	/** Biển số thuần */
	public String vehicleNo;
	public String userName;
	/** Trạng thái đọc/ chưa đọc */
	public boolean isStateRead;
	
	/**
	 * Copies every alert field except alerId, which the table assigns on insert, and always resets
	 * the record to unread.
	 */
	public void onUpdateAlert(AlertMessage alert, String userName)
	{
		this.warningType = alert.warningType;
		this.vehicleId = alert.vehicleId;
		this.vehiclePlate = alert.vehiclePlate;
		this.timeStart = alert.timeStart;
		this.location = alert.location;
		this.warningContent = alert.warningContent;
		this.vehicleNo = alert.vehicleNo;
		this.userName = userName;
		this.isStateRead = false;
	}
}
