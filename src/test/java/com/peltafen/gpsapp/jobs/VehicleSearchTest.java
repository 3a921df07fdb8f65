package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.search.VehicleListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The vehicle list of the search button: every vehicle of the user with its lock or fee state,
 * narrowed by the plate typed in the search field, and what a tap on a row does.
 */
@Config(qualifiers = "h1000dp") // a screen that holds all six rows
public class VehicleSearchTest extends JobTest {

    @Before
    public void setUp() {
        server.moveVehicle("51C-123.45", 10.7725, 106.6980, 40);
        // Taxi 27's track loses GSM and GPS for part of each loop, and a lost vehicle sorts last:
        // holding it at a fresh report keeps the order independent of the clock.
        server.moveVehicle("51D-135.79", 10.7725, 106.6980, 0);
    }

    @Test
    public void theListShowsEveryVehicleWithItsStateAndTypingAPlateNarrowsIt() {
        MainActivity main = openList();
        RecyclerView list = main.findViewById(R.id.listview);
        assertEquals(Arrays.asList("Buýt 19", "Taxi 27", "Tải 05", "Tải lạnh 01", "Xe con 03", "Xe máy giao hàng 06"), rows(list));
        assertEquals(main.getString(R.string.detail_fee_one), stateOf(list, "Buýt 19"));
        assertEquals(main.getString(R.string.locked_car), stateOf(list, "Tải 05"));
        assertEquals("40\nkm/h", text(row(list, "Tải lạnh 01"), R.id.vehicle_list_item_velocity));
        assertTrue(stateOf(list, "Xe con 03").startsWith(main.getString(R.string.detail_fee_two) + " "));
        assertEquals(main.getString(R.string.detail_fee_three), stateOf(list, "Xe máy giao hàng 06"));

        EditText search = typeInSearch(main, "51c");
        AppRun.waitUntil(() -> rows(list).equals(Arrays.asList("Tải 05", "Tải lạnh 01")));
        search.setText("99X");
        AppRun.waitUntil(() -> rows(list).isEmpty());
        assertTrue(AppRun.visible(main.findViewById(R.id.alert)));
    }

    @Test
    public void aTapOnARowShowsTheLockReasonTheFeeMessageOrTracksTheVehicle() {
        MainActivity main = openList();
        RecyclerView list = main.findViewById(R.id.listview);
        row(list, "Tải 05").performClick();
        assertEquals("Xe bị khóa theo yêu cầu của chủ xe do đang sửa chữa.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        row(list, "Xe máy giao hàng 06").performClick();
        AppRun.waitUntil(() -> dialogText() != null && dialogText().startsWith("Xe tạm ngừng dịch vụ"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        // A fee notice of state 1: the first tap shows the speed, the next one tracks the vehicle.
        row(list, "Buýt 19").performClick();
        AppRun.waitUntil(() -> AppRun.visible(row(list, "Buýt 19").findViewById(R.id.vehicle_list_item_velocity)));
        assertFalse(AppRun.visible(row(list, "Buýt 19").findViewById(R.id.vehicle_list_item_name)));
        row(list, "Buýt 19").performClick();
        AppRun.shown(main, TrackingFragment.class);
        AppRun.waitUntil(() -> AppRun.visible(main.findViewById(R.id.footer_vehicle_layout)));
        assertEquals("Buýt 19", AppRun.text(main, R.id.tracking_vehicle_plate));
    }

    @Test
    public void feeNoticesArePolledAgainWhenTheAppComesBackToTheList() {
        ActivityController<MainActivity> app = AppRun.launch();
        AppRun.login(app.get(), "demo", "demo123");
        AppRun.shown(app.get(), TrackingFragment.class);
        app.get().findViewById(R.id.tracking_search_btn).performClick();
        AppRun.shown(app.get(), VehicleListFragment.class);
        AppRun.waitUntil(() -> server.requests().contains("GetVehicleListHasFeeNotice"));
        app.pause().stop().start().resume();
        AppRun.waitUntil(() -> Collections.frequency(server.requests(), "GetVehicleListHasFeeNotice") == 2);
    }

    private MainActivity openList() {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        AppRun.shown(main, TrackingFragment.class);
        main.findViewById(R.id.tracking_search_btn).performClick();
        AppRun.shown(main, VehicleListFragment.class);
        RecyclerView list = main.findViewById(R.id.listview);
        AppRun.waitUntil(() -> list.getChildCount() == 6);
        return main;
    }

    /** Taps the search icon of the toolbar and types the text. */
    private static EditText typeInSearch(MainActivity main, String text) {
        AppRun.waitUntil(() -> main.findViewById(R.id.search_button) != null);
        main.findViewById(R.id.search_button).performClick();
        EditText search = main.findViewById(R.id.search_src_text);
        search.setText(text);
        return search;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.vehicle_list_item_plate));
        }
        return names;
    }

    private static View row(RecyclerView list, String privateCode) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.vehicle_list_item_plate).equals(privateCode)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + privateCode);
    }

    /** The lock or fee text of a row. */
    private static String stateOf(RecyclerView list, String privateCode) {
        View name = row(list, privateCode).findViewById(R.id.vehicle_list_item_name);
        assertTrue(AppRun.visible(name));
        return ((TextView) name).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the message dialog on top; null while another one (the wait dialog) is. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.alert_textview) : null;
        return text == null ? null : text.getText().toString();
    }
}
