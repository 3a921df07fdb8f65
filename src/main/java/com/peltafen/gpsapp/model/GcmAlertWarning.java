/*
 * Adds eight public fields, tagged PropertyIndex 0 to 7, to what AlertHistory holds.
 * warningContent is the only field with an initialiser; the other reference fields start null.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

public class GcmAlertWarning extends AlertHistory {
	@PropertyIndex(index = 0)public short type;
	@PropertyIndex(index = 1)public byte warningType;
	@PropertyIndex(index = 2)public long vehicleId;
	@PropertyIndex(index = 3)public String vehiclePlate;
	@PropertyIndex(index = 4)public long timeStart;
	@PropertyIndex(index = 5)public LatLng location;
	@PropertyIndex(index = 6)public String warningContent = "";
	@PropertyIndex(index = 7)public String vehicleNo;

}
