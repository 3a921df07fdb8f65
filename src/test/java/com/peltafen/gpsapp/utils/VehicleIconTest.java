/*
 * Checks how Utils.getDrawableIdFromStates turns a vehicle type code and a state colour into a
 * drawable id, including its fallbacks for a null or NONE type and a null colour. It also checks
 * that VehicleOnline.getMarkerResource switches to the warning icon once the GPS fix is older than
 * the limit in the login's company config.
 */
package com.peltafen.gpsapp.utils;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.model.CompanyConfig;
import com.peltafen.gpsapp.model.IconCode;
import com.peltafen.gpsapp.model.IconColor;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.sql.bo.GetLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The marker icons that getDrawableIdFromStates finds by name.
 */
public class VehicleIconTest {

    @Test
    public void everyTypeAndStateHasAnIcon() {
        for (IconCode code : IconCode.values()) {
            for (IconColor color : IconColor.values()) {
                // A zero id is taken as "no icon found", so every pairing of the two enums must
                // resolve to a drawable.
                assertNotEquals(code + " " + color, 0, Utils.getDrawableIdFromStates(code, color));
            }
        }
    }

    @Test
    public void missingTypeTakesTheCarAndMissingColourTakesBlue() {
        // A null type and IconCode.NONE both fall back to the car set, and the colour is still
        // honoured.
        assertEquals(R.drawable.ic_car_red, Utils.getDrawableIdFromStates(null, IconColor.RED));
        assertEquals(R.drawable.ic_car_red, Utils.getDrawableIdFromStates(IconCode.NONE, IconColor.RED));
        assertEquals(R.drawable.ic_truck_blue, Utils.getDrawableIdFromStates(IconCode.TRUCK, null));
    }

    @Test
    public void aGpsFixOlderThanTheCompanysLimitTakesTheWarningIcon() {
        GetLogin login = new GetLogin();
        login.companyConfig = new CompanyConfig();
        login.companyConfig.defaultTimeLossConnect = 10;
        login.companyConfig.defaultMaxTimeLossGPS = 30;
        VehicleOnline vehicle = new VehicleOnline();
        vehicle.vehicleTime = (System.currentTimeMillis() + SharedCache.getDeltaTime()) / 1000;
        // 31 * 60 = 1860 seconds, so the fix is 31 minutes behind the vehicle's clock, one past
        // the limit of 30 set above.
        vehicle.gpsTime = vehicle.vehicleTime - 31 * 60;
        assertEquals(R.drawable.ic_car_warn, vehicle.getMarkerResource(login));
    }
}
