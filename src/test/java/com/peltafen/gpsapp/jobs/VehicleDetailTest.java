package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.ImageTwoTextViewLayout;

import org.junit.Before;
import org.junit.Test;

import gpsserver.Route;

/** The vehicle detail after a demo login: the server's figures of the day, and calling the driver. */
public class VehicleDetailTest extends JobTest {
    private static final String PLATE = "51C-123.45";

    @Before
    public void setUp() {
        // Parked on its own, so that a tap on the map can single it out.
        server.moveVehicle(PLATE, 10.8600, 106.6200, 0);
    }

    @Test
    public void detailShowsTheDaysFiguresFromTheServerAndDialsTheDriver() {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        AppRun.shown(main, TrackingFragment.class);
        // The day's track moves on while the request runs: the screen shows the figures of one
        // of these two moments.
        Route.DayFigures before = server.dayFigures(PLATE);
        View detail = AppRun.openVehicleDetail(main, PLATE).getView();
        Route.DayFigures after = server.dayFigures(PLATE);

        assertEquals(PLATE, row(detail, R.id.vehicle_detail_plate));
        assertEquals("RL4TK22H8N1000123", row(detail, R.id.vehicle_detail_vin));
        assertTrue(AppRun.text(main, R.id.vehicle_detail_driver_name).endsWith(" Phạm Minh Tuấn"));
        assertTrue(row(detail, R.id.vehicle_detail_fuel).contains("/120.0 "));
        assertOneOf(row(detail, R.id.vehicle_detail_speed_alert), before.speedOverCount, after.speedOverCount);
        assertOneOf(row(detail, R.id.vehicle_detail_stop_count), before.stopCount, after.stopCount);
        assertOneOf(row(detail, R.id.vehicle_detail_count_door_open), before.doorOpenCount, after.doorOpenCount);
        assertOneOf(row(detail, R.id.vehicle_detail_stop_time),
                minutes(before.stopSeconds / 60), minutes(after.stopSeconds / 60));

        assertTrue(AppRun.text(main, R.id.vehicle_detail_driver_phone).endsWith(" 0903111222"));
        main.findViewById(R.id.detail_driver_phone_btn).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0903111222", dial.getDataString());
    }

    private static String row(View detail, int id) {
        return ((ImageTwoTextViewLayout) detail.findViewById(id)).getTextValue().getText().toString();
    }

    /** A total of minutes as the detail writes it. */
    private static String minutes(int total) {
        return Utils.formatTimeStop(total * 60, Setting.get().getLocale());
    }

    private static void assertOneOf(String shown, Object a, Object b) {
        assertTrue(shown + " is neither " + a + " nor " + b, shown.equals("" + a) || shown.equals("" + b));
    }
}
