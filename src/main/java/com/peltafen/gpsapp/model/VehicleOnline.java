/*
 * Tracks one vehicle's live state for the map: parseVehicle builds it from an ExtendedByteBuffer,
 * update or updateVehicle refresh its position and status from newer data, and the status helpers
 * read bit flags in vehicleState. getMarkerResource combines those flags, the timestamps and the
 * company thresholds in GetLogin to pick an icon from IconCode and IconColor, while
 * animateMarkerMove turns and slides markerCar and markerPlate toward currentLocation. The markers
 * must be attached before removeMarker or animation can act on them.
 */
package com.peltafen.gpsapp.model;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractSearchedChars;
import com.peltafen.gpsapp.base.cluster.ClusterItem;
import com.peltafen.gpsapp.base.map.LatLngInterpolator;
import com.peltafen.gpsapp.base.map.MarkerAnimation;
import com.peltafen.gpsapp.base.map.SphericalUtil;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.protocol.http.vehicle.GetVehicleOnlineDetailHandler;
import com.peltafen.gpsapp.protocol.tcp.recv.VehicleOnlineMessage;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class VehicleOnline extends AbstractSearchedChars implements ClusterItem {
	/**
	 * Durations handed to MarkerAnimation: TIME_ANIMATION_ROTATE for turning markerCar,
	 * TIME_ANIMATION_MOVE for sliding both markers.
	 */
	public static final int TIME_ANIMATION_ROTATE = 800;
	public static final int TIME_ANIMATION_MOVE = 3000;

	/**
	 * Fields with PropertyIndex 0 to 11 follow the order in which parseVehicle reads them;
	 * vehicleId stays -1 until a buffer supplies one.
	 */
	@PropertyIndex(index = 0)
    public long vehicleId = -1;
    @PropertyIndex(index = 1)
    public String plate = "";
    @PropertyIndex(index = 2)
    public LatLng currentLocation;
    @PropertyIndex(index = 3)
    public int vehicleState;
    @PropertyIndex(index = 4)
    public int velocity;
    @PropertyIndex(index = 5)
    public String driverName;
    @PropertyIndex(index = 6)
    public String driverPhone;
    @PropertyIndex(index = 7)
    public int direction;
    @PropertyIndex(index = 8)
    public long gpsTime;
    @PropertyIndex(index = 9)
    public long vehicleTime;
    @PropertyIndex(index = 10)
    public int iconCode;
    @PropertyIndex(index = 11)
    public String privateCode;


    /**
     * Fee-notice fields are read by parseVehicle right after privateCode but carry no
     * PropertyIndex.
     */
    public byte messageId;
    public String reasonOfActive;
    public long outOfFeeDate;
    public long maturityDate;
    public String messageFee = "";

    // lock vehicle
    public int lockStatus = LockedVehicle.LockStatus.UNKNOW.ordinal();
    /**
     * lockStatus starts at UNKNOW's ordinal, which is 0 and equals its id; neither lock field is
     * read by parseVehicle or copied by update.
     */
    public String reasonLocked = "";


    public GetVehicleOnlineDetailHandler.GetVehicleDetailReponseModel vehicleDetail;
    public String address = "";

    /**
     * Set as a side effect of getMarkerResource and getMarkerResourceDirection, so it holds the
     * last drawable either one picked.
     */
    public int markerResource;

    /**
     * Map markers for the vehicle icon and its plate label; removeMarker and animateMarkerMove act
     * on these.
     */
    public Marker markerCar;
    public Marker markerPlate;

    public LatLng addressLocation;

    public boolean isClickFee = false;
    public boolean isClickFeeTwo = false;


    public VehicleOnline() {
        super();
        this.vehicleId = -1;
    }

    /**
     * Copies only the changing live state; id, plate, iconCode, privateCode, fee and lock fields
     * keep their earlier values.
     */
    public void update(VehicleOnlineMessage vehicleOnlineMessage) {
        currentLocation = vehicleOnlineMessage.currentLocation;
        vehicleState = vehicleOnlineMessage.vehicleState;
        driverName = vehicleOnlineMessage.driverName;
        driverPhone = vehicleOnlineMessage.driverPhone;
        velocity = vehicleOnlineMessage.velocity;
        direction = vehicleOnlineMessage.direction;
        gpsTime = vehicleOnlineMessage.gpsTime;
        vehicleTime = vehicleOnlineMessage.vehicleTime;
    }

    /**
     * Mutates vehicle1 in place with the same eight fields that update copies, and returns
     * vehicle1 itself rather than a new object.
     */
    public static VehicleOnline updateVehicle(VehicleOnline vehicle1, VehicleOnline vehicle2) {
        vehicle1.currentLocation = vehicle2.currentLocation;
        vehicle1.vehicleState = vehicle2.vehicleState;
        vehicle1.driverName = vehicle2.driverName;
        vehicle1.driverPhone = vehicle2.driverPhone;
        vehicle1.velocity = vehicle2.velocity;
        vehicle1.direction = vehicle2.direction;
        vehicle1.gpsTime = vehicle2.gpsTime;
        vehicle1.vehicleTime = vehicle2.vehicleTime;
        return vehicle1;
    }

    /**
     * Each read advances the buffer, so the order here must match the sender's layout exactly;
     * moving one line shifts every later field.
     */
    public static VehicleOnline parseVehicle(ExtendedByteBuffer byteBuffer) {
        VehicleOnline result = new VehicleOnline();
        result.vehicleId = byteBuffer.getLong();
        result.plate = byteBuffer.getShortString();
        result.currentLocation = byteBuffer.getLatLng();
        result.vehicleState = byteBuffer.getInt();
        result.velocity = byteBuffer.getInt();
        result.driverName = byteBuffer.getShortString();
        result.driverPhone = byteBuffer.getShortString();
        result.direction = byteBuffer.getInt();
        result.gpsTime = byteBuffer.getLong();
        result.vehicleTime = byteBuffer.getLong();
        result.iconCode = byteBuffer.getInt();
        result.privateCode = byteBuffer.getShortString();
        result.messageId = byteBuffer.getByte();
        result.reasonOfActive = byteBuffer.getShortString();
        result.outOfFeeDate = byteBuffer.getLong();
        result.maturityDate = byteBuffer.getLong();
        result.messageFee = byteBuffer.getShortString();
        return result;
    }

    public LatLng getPosition() {
        return this.currentLocation;
    }


    /**
     * Bit 0x8 set means engine off, so isEngineOn and isEngineOff are exact opposites; for
     * vehicleState 0x18 the engine is off and the door open.
     */
    public boolean isEngineOn() {
        return (vehicleState & 0x8) == 0;
    }

    public int engineState() {
        if (!isEngineOn()) {
            return R.string.status_off;
        }
        return R.string.status_on;
    }

    public boolean isEngineOff() {
        return (vehicleState & 0x8) > 0;
    }

    public boolean isDoorClose() {
        return (vehicleState & 0x10) == 0;
    }

    public boolean isDoorOpen() {
        return (vehicleState & 0x10) > 0;
    }

    public int doorOpen() {
        if (!isDoorOpen()) {
            return R.string.door_status_close;
        }
        return R.string.door_status_open;
    }

    /**
     * Bit 0x20 is inverted like the engine bit: clear means the air conditioner is on.
     */
    public boolean isAirConditionerOn() {
        return (vehicleState & 0x20) == 0;
    }

    public int airConditionerOn() {
        if (!isAirConditionerOn()) {
            return R.string.status_off;
        }
        return R.string.status_on;
    }

    public boolean isAirConditionerOff() {
        return (vehicleState & 0x20) > 0;
    }

    /**
     * Bits 0xC000 form a two-bit field: 0x4000 is mixing, 0x8000 disposing, and 0 or 0xC000 count
     * as stopped in isStoppedConcrete.
     */
    public boolean isMixingConcrete() {
        return (vehicleState & 0xC000) == 0x4000;
    }

    // dang do be tong
    public boolean isDisposingConcrete() {
        return (vehicleState & 0xC000) == 0x8000;
    }

    // neither mixing nor disposing
    public boolean isStoppedConcrete() {
        return (vehicleState & 0xC000) != 0x8000 && (vehicleState & 0xC000) != 0x4000;
    }

    // on trip state
    public boolean isOnTrip() {
        return (vehicleState & 0x400) > 0;
    }

    public boolean isTripOff() {
        return (vehicleState & 0x400) == 0;
    }


    /**
     * True when vehicleTime, converted to ms and shifted by getDeltaTime, is older than
     * defaultTimeLossConnect minutes. For example, 10 minutes is 600000 ms.
     */
    public boolean isLostGSM(GetLogin login) {
        // The second clause compares two seconds values directly: with defaultMaxTimeLossGPS of 5,
        // a vehicleTime more than 300 ahead of gpsTime also counts as lost.
        return System.currentTimeMillis() - (vehicleTime * 1000L - SharedCache.getDeltaTime()) >
                login.companyConfig.defaultTimeLossConnect * 60 * 1000 ||
				(vehicleTime - gpsTime) > (login.companyConfig.defaultMaxTimeLossGPS * 60);
    }

    public boolean isLostGPS(GetLogin login) {
        // A non-positive configured value falls back to 150 minutes, so the fix must be older than
        // 150 * 60 * 1000 = 9,000,000 ms after the getDeltaTime shift.
        int minutes = login.companyConfig.defaultMaxTimeLossGPS > 0 ? login.companyConfig.defaultMaxTimeLossGPS : 150;
        return System.currentTimeMillis() - (gpsTime * 1000L - SharedCache.getDeltaTime()) > minutes * 60 * 1000;
    }

    /**
     * Both markers must be non-null here, since remove is called on each without a check.
     */
    public void removeMarker() {
        markerCar.remove();
        markerPlate.remove();
    }

    public int getMarkerResourceDirection() {

        // Always uses the blue colour regardless of state, unlike getMarkerResource.
        markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.BLUE.getValue()));

        return markerResource;
    }

    /**
     * Checks run in priority order and the first match wins: connection loss, then GPS gap, then
     * engine off, then speed bands.
     */
    public int getMarkerResource(GetLogin login) {
        if (isLostGSM(login)) {
            markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.WARNING.getValue()));
            return markerResource;
        }

        // Uses the smaller defaultMinTimeLossGPS threshold and returns a fixed drawable that
        // ignores iconCode; with 2 minutes, any gap over 120 seconds matches.
        if (vehicleTime - gpsTime > login.companyConfig.defaultMinTimeLossGPS * 60) {
            markerResource = R.drawable.ic_lost_gps;
            return markerResource;
        }

        if (isEngineOff()) {
            markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.GREY.getValue()));
            return markerResource;
        }

        // With defaultMaxVelocityBlue 40 and defaultMaxVelocityOrange 80, velocity 90 gives red,
        // 60 orange and 40 blue, since both tests are strict.
        if (velocity > login.companyConfig.defaultMaxVelocityOrange) {
            markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.RED.getValue()));
            return markerResource;
        } else if (velocity > login.companyConfig.defaultMaxVelocityBlue) {
            markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.ORANGE.getValue()));
            return markerResource;
        }
        markerResource = Utils.getDrawableIdFromStates(IconCode.getIconCode(this.iconCode), IconColor.getIconColor(IconColor.BLUE.getValue()));
        return markerResource;
    }

    /**
     * One linear interpolator is shared by every rotation of this vehicle's marker.
     */
    private final Interpolator interpolator = new LinearInterpolator();

    public void animateMarkerMove() {
        // Vehicles with the engine off or without a marker are not animated; the rotation and the
        // move are both started in this call.
        if (!isEngineOff() && markerCar != null) {
            // Animation is skipped when isBetweenLatlng reports true for the marker's current
            // position and the new location.
            if (!SphericalUtil.isBetweenLatlng(markerCar.getPosition(), currentLocation)) {
                float bearing = (float) MarkerAnimation.bearingBetweenLocations(markerCar.getPosition(), this.currentLocation);
                MarkerAnimation.rotateMarker(interpolator, markerCar, bearing, TIME_ANIMATION_ROTATE);
                LatLngInterpolator.LinearFixed linearFixed = new LatLngInterpolator.LinearFixed();
                MarkerAnimation.animateMarkerToDefault(markerPlate, markerCar, this.getPosition(), linearFixed, TIME_ANIMATION_MOVE);
            }
        }
    }

}
