/*
 * Carries fee-notice fields for a plate, the same message, reason and date fields that
 * VehicleOnline.parseVehicle reads after privateCode.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class VehicleHasNotice {
    @PropertyIndex(index = 0)
    public String vehiclePlate;
    @PropertyIndex(index = 1)
    public byte messageId;
    @PropertyIndex(index = 2)
    public String reasonOfActive;
    @PropertyIndex(index = 3)
    public long outOfFeeDate;
    @PropertyIndex(index = 4)
    public long maturityDate;
    @PropertyIndex(index = 5)
    public String feeMessage;
}
