/*
 * Drives the alert screens of the running app against the test server. setUp parks the six demo
 * vehicles at speed 0. Each test then logs in to the map, raises alerts (by a fast move or a
 * direct push from the server) and walks the banner, the list and the detail by tapping views and
 * toolbar menu items. The private helpers read the list's bound rows, find a row by plate, and
 * compare a row icon's colour filter with filters built from the read and unread colours. Every
 * wait polls through AppRun.waitUntil, which runs the main looper until the condition holds.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.alert.AlertDetailFragment;
import com.peltafen.gpsapp.gpslibs.alert.AlertFragment;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.widget.ImageTextViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Alerts: live ones in the tracking screen's banner, the alert list (mark all read, delete all),
 * and an alert's detail (marked read, locate the vehicle, delete it).
 */
public class AlertsTest extends JobTest {

    @Before
    public void setUp() {
        // Every demo vehicle held still, so that no alert comes from the tracks during a test.
        server.moveVehicle("51C-123.45", 10.7725, 106.6980, 0);
        server.moveVehicle("51B-678.90", 10.8150, 106.7110, 0);
        server.moveVehicle("51A-246.80", 10.8188, 106.6520, 0);
        server.moveVehicle("51D-135.79", 10.8660, 106.8030, 0);
        server.moveVehicle("51C-999.99", 10.7595, 106.7870, 0);
        server.moveVehicle("59X1-246.13", 10.7290, 106.7190, 0);
    }

    @Test
    public void aLiveAlertShowsInTheBannerAndIsKeptInTheList() throws Exception {
        MainActivity main = loginToMap().get();
        // Before any alert the banner is hidden; AppRun.visible also gives false when the view is
        // absent.
        assertFalse(AppRun.visible(main.findViewById(R.id.alert_message_layout)));

        // Over the speed limit of 60: the server's rule sends an over-speed alert.
        server.moveVehicle("51C-123.45", 10.7730, 106.6990, 90);
        // The alert comes in asynchronously over the server connection, so the test polls for the
        // banner instead of asserting at once.
        AppRun.waitUntil(() -> AppRun.visible(main.findViewById(R.id.alert_message_layout)));
        assertEquals(main.getString(R.string.alert_msg_overvelocity), AppRun.text(main, R.id.alert_message_title));
        // The text carries the plate, the speed of 90 passed to moveVehicle just above, and the
        // limit of 60.
        assertEquals("Xe 51C-123.45 chạy 90 km/h, quá tốc độ cho phép 60 km/h.", AppRun.text(main, R.id.alert_message_detail));
        // The count is 1 because setUp held every vehicle still, so this move is the only source
        // of an alert.
        assertEquals("1", AppRun.text(main, R.id.alert_message_count));

        // Tapping the banner opens the list; AppRun.shown waits until AlertFragment is active and
        // has its view.
        main.findViewById(R.id.alert_message_layout).performClick();
        AppRun.shown(main, AlertFragment.class);
        // rows counts only the view holders the RecyclerView has bound, so this is the number of
        // laid-out rows.
        List<View> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals("51C-123.45", text(rows.get(0), R.id.alert_list_content_item));
        assertEquals(main.getString(R.string.alert_msg_overvelocity), text(rows.get(0), R.id.alert_list_title_item));
    }

    @Test
    public void theListTakesLiveAlertsMarksAllReadAndDeletesAll() throws Exception {
        MainActivity main = loginToMap().get();
        server.pushAlert("51B-678.90", 12, "Xe 51B-678.90 mất tín hiệu GPS.");
        // The wait is on the count text, which reads "1" only once the pushed alert has arrived.
        AppRun.waitUntil(() -> "1".equals(AppRun.text(main, R.id.alert_message_count)));

        // Drawer row 1 opens the same alert list that the banner opens.
        AppRun.tapDrawerItem(main, 1);
        AppRun.shown(main, AlertFragment.class);
        assertEquals(1, rows(main).size());
        // One more while the list is open (its vehicle reports now): it is stored and listed, newest first.
        // Times go in whole seconds, so it comes at least a second after the first one's report.
        long first = server.current(server.vehicle("51B-678.90")).time;
        AppRun.waitUntil(() -> server.now() > first);
        server.moveVehicle("51A-246.80", 10.8188, 106.6520, 0);
        server.pushAlert("51A-246.80", 11, "Xe 51A-246.80 mất kết nối GSM hơn 10 phút.");
        // The open list takes the new alert without being reopened; the wait ends when both rows
        // are bound.
        AppRun.waitUntil(() -> rows(main).size() == 2);
        // Position 0 holds the newer alert, which puts the list newest first.
        assertEquals("51A-246.80", text(rows(main).get(0), R.id.alert_list_content_item));
        // Both alerts start unread: the icon's filter equals one made from main_bg in SRC_ATOP
        // mode.
        assertEquals(unread(main), icon(rows(main).get(0)));
        assertEquals(unread(main), icon(rows(main).get(1)));

        // menu taps "read all"; confirm presses the positive button of the dialog that follows and
        // drains the looper.
        menu(main, R.id.menu_read_all);
        confirm();
        // Waits for both rows to be bound again before their icons are read.
        AppRun.waitUntil(() -> rows(main).size() == 2);
        for (View row : rows(main)) {
            assertEquals(read(main), icon(row));
        }

        menu(main, R.id.menu_delete_all);
        confirm();
        // No wait is needed here, because confirm has already idled the main looper.
        assertTrue(AppRun.visible(main.findViewById(R.id.alert_empty)));
        assertEquals(0, rows(main).size());
    }

    @Test
    public void anOpenedAlertIsReadShowsTheFeeMessageOnLocateAndIsDeletedAlone() throws Exception {
        MainActivity main = loginToMap().get();
        server.pushAlert("51C-123.45", 10, "Xe 51C-123.45 chạy 75 km/h, quá tốc độ cho phép 60 km/h.");
        server.pushAlert("59X1-246.13", 12, "Xe 59X1-246.13 mất tín hiệu GPS.");
        // Two pushes, so the banner count reaches "2" before the list is opened.
        AppRun.waitUntil(() -> "2".equals(AppRun.text(main, R.id.alert_message_count)));
        main.findViewById(R.id.alert_message_layout).performClick();
        AppRun.shown(main, AlertFragment.class);

        openAlert(main, "59X1-246.13");
        // The driver and plate fields are filled from the server's data for 59X1-246.13; the plate
        // field ends with the plate after a label.
        assertEquals("Lý Thị Hoa", AppRun.text(main, R.id.detail_driver_name));
        assertTrue(AppRun.text(main, R.id.detail_driver_plate).endsWith(" 59X1-246.13"));
        // alert_time and alert_content are ImageTextViewLayouts, so layoutText reads their inner
        // TextView. The time begins with the time_start_view label and ": ".
        assertTrue(layoutText(main, R.id.alert_time).startsWith(main.getString(R.string.time_start_view) + ": "));
        assertEquals("Xe 59X1-246.13 mất tín hiệu GPS.", layoutText(main, R.id.alert_content));
        // The vehicle is out of service (fee state 3): its fee message from the server.
        main.findViewById(R.id.alert_location).performClick();
        // The fee message needs a round trip, so the wait requires the latest dialog to be showing
        // and already holding alert_textview.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        String fee = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_textview);
        // The text is passed as the failure message, so a mismatch prints what the dialog showed.
        assertTrue(fee, fee.startsWith("Xe tạm ngừng dịch vụ theo yêu cầu của chủ xe (từ ngày "));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        main.onBackPressed();
        AppRun.shown(main, AlertFragment.class);
        // Opening the detail marked 59X1-246.13 read, while 51C-123.45, never opened, stays
        // unread.
        assertEquals(read(main), icon(row(main, "59X1-246.13")));
        assertEquals(unread(main), icon(row(main, "51C-123.45")));

        openAlert(main, "59X1-246.13");
        // Deleting from the detail returns to the list, where only the other alert remains.
        menu(main, R.id.menu_delete);
        AppRun.shown(main, AlertFragment.class);
        AppRun.waitUntil(() -> rows(main).size() == 1);
        assertEquals("51C-123.45", text(rows(main).get(0), R.id.alert_list_content_item));
    }

    @Test
    public void locatingAVehicleInServiceGoesBackToTheMapOnIt() throws Exception {
        MainActivity main = loginToMap().get();
        server.pushAlert("51C-123.45", 10, "Xe 51C-123.45 chạy 75 km/h, quá tốc độ cho phép 60 km/h.");
        AppRun.waitUntil(() -> AppRun.visible(main.findViewById(R.id.alert_message_layout)));
        main.findViewById(R.id.alert_message_layout).performClick();
        AppRun.shown(main, AlertFragment.class);
        openAlert(main, "51C-123.45");

        main.findViewById(R.id.alert_location).performClick();
        // For a vehicle in service, locate goes back to the map instead of showing a fee dialog.
        AppRun.shown(main, TrackingFragment.class);
        AppRun.waitUntil(() -> AppRun.visible(main.findViewById(R.id.footer_vehicle_layout)));
        // The footer's plate field shows this text for 51C-123.45, not the plate string itself.
        assertEquals("Tải lạnh 01", AppRun.text(main, R.id.tracking_vehicle_plate));
        // The camera is centred on the spot where setUp parked 51C-123.45, to within 1e-5 degrees.
        LatLng target = main.getMapManager().googleMap.getCameraPosition().target;
        assertEquals(10.7725, target.latitude, 1e-5);
        assertEquals(106.6980, target.longitude, 1e-5);
    }


    @Test
    public void deletingAnAlertNoLongerStoredGoesBackToTheList() {
        MainActivity main = loginToMap().get();
        // The detail is shown directly for an alert the server never sent, since this test pushes
        // none.
        main.showFragment(AlertDetailFragment.newInstance("51C-123.45", 1));
        AppRun.shown(main, AlertDetailFragment.class);
        menu(main, R.id.menu_delete);
        AppRun.shown(main, AlertFragment.class);
    }

    /** Taps the row of the vehicle's alert in the list and waits for the detail. */
    private static void openAlert(MainActivity main, String plate) {
        // row returns null until the row is bound, so the lookup is polled before the tap.
        AppRun.waitUntil(() -> row(main, plate) != null);
        row(main, plate).performClick();
        AppRun.shown(main, AlertDetailFragment.class);
    }

    /** Taps an item of the toolbar's menu (the overflow or an action). */
    private static void menu(MainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar gets its items only after the fragment builds its menu, so the wait comes
        // before the tap.
        AppRun.waitUntil(() -> toolbar.getMenu().findItem(id) != null);
        // performIdentifierAction with flags 0 runs the item's action as a tap would, overflow
        // items included.
        toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The positive button of the confirmation dialog. */
    private static void confirm() {
        // Takes the latest dialog as the confirmation; call this only right after the menu tap
        // that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.alert_listview);
        List<View> rows = new ArrayList<>();
        // With no adapter set yet, the list counts as empty.
        if (list.getAdapter() == null) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // This returns null for positions that are not laid out; they are skipped, so the
            // result can be shorter than the item count.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }

    private static View row(MainActivity main, String plate) {
        for (View row : rows(main)) {
            if (plate.equals(text(row, R.id.alert_list_content_item))) {
                return row;
            }
        }
        // null when no bound row shows the plate.
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String layoutText(MainActivity main, int id) {
        return ((ImageTextViewLayout) main.findViewById(id)).getTextView().getText().toString();
    }

    private static ColorFilter icon(View row) {
        // The icon's colour filter is the only read or unread mark that these tests check.
        return ((ImageView) row.findViewById(R.id.alert_list_icon_item)).getColorFilter();
    }

    private static ColorFilter read(MainActivity main) {
        return new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.gray_main), PorterDuff.Mode.SRC_ATOP);
    }

    private static ColorFilter unread(MainActivity main) {
        return new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.main_bg), PorterDuff.Mode.SRC_ATOP);
    }
}
