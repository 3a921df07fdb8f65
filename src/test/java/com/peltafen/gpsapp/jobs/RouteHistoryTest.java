package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.route.RouteHistoryFragment;
import com.peltafen.gpsapp.gpslibs.home.route.RouteHistorySelectime;
import com.peltafen.gpsapp.widget.datepicker.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Route history (home-screens.md J13, J14): the time ranges, the custom range dialog, and the
 * playback of the route on the map.
 */
public class RouteHistoryTest extends JobTest {
    /** Has a GSM gap (22 min) and a stop in every 2-hour loop of its track. */
    private static final String GAPPY = "51D-135.79";
    /** Reports every 15 s without a gap. */
    private static final String STEADY = "51C-123.45";
    private static final long HOUR = 3600000L;

    private MainActivity main;
    private GoogleMap map;

    @Before
    public void setUp() {
        // Frames come as time passes, as on a device, so the playback can be watched step by step.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void eachRangeLoadsTheRouteOfThatRange() throws Exception {
        openRouteHistory(GAPPY);
        int[] tabs = {R.id.route_history_one_hour, R.id.route_history_four_hour,
                R.id.route_history_eight_hour, R.id.route_history_one_day};
        int[] hours = {1, 4, 8, 24};
        for (int i = 0; i < tabs.length; i++) {
            long tapped = System.currentTimeMillis();
            main.findViewById(tabs[i]).performClick();
            List<LatLng> route = awaitRoute();

            assertEquals(route.get(0), markers(R.drawable.map_point_start).get(0).getPosition());
            assertEquals(route.get(route.size() - 1), markers(R.drawable.map_point_end).get(0).getPosition());
            assertTrue(panel(R.id.route_history_total_distance, R.id.DoubeTextViewLayout_Right).matches("[1-9]\\d*\\.\\d km"));
            // The route starts at the range's start, or after the GSM gap the range starts in.
            long start = firstPointShown();
            assertTrue(hours[i] + " h starts " + start, start >= (tapped / 1000 - 1) * 1000 - hours[i] * HOUR
                    && start <= tapped - hours[i] * HOUR + 23 * 60000L);
            int lost = markers(R.drawable.map_gsm_lost).size();
            assertEquals(lost, markers(R.drawable.map_gsm_received).size());
            if (hours[i] >= 4) {
                // These ranges hold a whole loop of the track.
                assertTrue(lost >= hours[i] / 2 - 1);
                Marker stop = markers(R.drawable.map_point_stop).get(0);
                assertTrue(stop.getTitle().length() > 0 && stop.getSnippet().length() > 0);
            }
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void customRangeRefusesBadRangesAndLoadsAGoodOne() throws Exception {
        openRouteHistory(STEADY);
        main.findViewById(R.id.route_history_customer).performClick();
        AppRun.waitUntil(() -> main.getDialogFragment() instanceof RouteHistorySelectime
                && main.getDialogFragment().getView() != null);
        View dialog = main.getDialogFragment().getView();
        assertEquals(main.getResources().getDimension(R.dimen.font_body_one),
                AppRun.find(dialog.findViewById(R.id.time_schedule_picker), EditText.class).getTextSize(), 0.5f);

        // The end a day back: before the start (today 00:00).
        tap(dialog, R.id.get_end_time, R.id.date_previous_cofirm, R.id.btn_selectime_confirm);
        assertEquals(main.getString(R.string.route_select_time_alert_a), AppRun.toast());
        // The end today again, the start two days back: over 48 h.
        tap(dialog, R.id.date_next_cofirm, R.id.get_start_time, R.id.date_previous_cofirm,
                R.id.date_previous_cofirm, R.id.btn_selectime_confirm);
        assertEquals(main.getString(R.string.route_select_time_alert_b), AppRun.toast());
        // Start and end tomorrow: the start is in the future.
        tap(dialog, R.id.date_next_cofirm, R.id.date_next_cofirm, R.id.date_next_cofirm,
                R.id.get_end_time, R.id.date_next_cofirm, R.id.btn_selectime_confirm);
        assertEquals(main.getString(R.string.route_select_time_alert_c), AppRun.toast());
        assertTrue(main.getDialogFragment().getDialog().isShowing());

        // End today 23:59; start yesterday, picked in the date dialog, at 20:00 on the spinner.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tap(dialog, R.id.date_previous_cofirm, R.id.get_start_time, R.id.date_value_confirm);
        AppRun.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(RouteHistorySelectime.DATEPICKER_TAG) != null);
        AlertDialog dateDialog = (AlertDialog) ((DatePickerDialog) main.getSupportFragmentManager()
                .findFragmentByTag(RouteHistorySelectime.DATEPICKER_TAG)).getDialog();
        datePicker(dateDialog.getWindow().getDecorView()).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> !dateDialog.isShowing());
        TimePicker time = dialog.findViewById(R.id.time_schedule_picker);
        time.setHour(20);
        time.setMinute(0);
        yesterday.set(Calendar.HOUR_OF_DAY, 20);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        assertTrue(label(dialog, R.id.get_start_time).endsWith(
                new SimpleDateFormat("dd/MM/yyyy HH:mm").format(yesterday.getTime())));
        tap(dialog, R.id.btn_selectime_confirm);

        awaitRoute();
        assertFalse(main.getDialogFragment().isAdded());
        assertEquals(yesterday.getTimeInMillis(), firstPointShown());
    }

    @Test
    public void playbackPlaysPausesChangesSpeedAndSeeks() throws Exception {
        openRouteHistory(GAPPY);
        ImageView play = main.findViewById(R.id.route_history_play);
        SeekBar seek = main.findViewById(R.id.route_seekbar_view);
        // Nothing to play before a route is loaded.
        play.performClick();
        assertEquals(main.getString(R.string.route_sync_empty), AppRun.toast());

        main.findViewById(R.id.route_history_four_hour).performClick();
        List<LatLng> route = awaitRoute();
        Marker car = carMarker();
        // It plays at once, at 2x (300 ms a point).
        assertEquals(R.drawable.ic_tracking_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("2x", ((TextView) main.findViewById(R.id.route_history_speed_play)).getText().toString());
        int atTwo = stepsIn(3000, seek);
        assertTrue(atTwo >= 8 && atTwo <= 11);
        assertNotEquals(route.get(0), car.getPosition());

        play.performClick();
        assertEquals(R.drawable.ic_tracking_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        stepsIn(400, seek);
        LatLng paused = car.getPosition();
        assertEquals(0, stepsIn(3000, seek));
        assertEquals(paused, car.getPosition());

        play.performClick();
        main.findViewById(R.id.route_history_speed_play).performClick();
        assertEquals("4x", ((TextView) main.findViewById(R.id.route_history_speed_play)).getText().toString());
        int atFour = stepsIn(3000, seek);
        assertTrue(atFour > 3 * atTwo / 2 && atFour < 5 * atTwo / 2);

        // The user drags the seek bar to its middle: the car jumps there and plays on from it.
        drag(seek, 0.5f);
        int middle = seek.getProgress();
        assertTrue(Math.abs(middle - seek.getMax() / 2) <= seek.getMax() / 20);
        assertEquals(route.get(middle), car.getPosition());
        assertTrue(stepsIn(1000, seek) > 0);
        assertTrue(seek.getProgress() > middle);
    }

    @Test
    public void aTapOnTheThumbKeepsThePauseAndPlaybackRunOutStartsAgainAtTheFirstPoint() {
        openRouteHistory(STEADY);
        main.findViewById(R.id.route_history_one_hour).performClick();
        awaitRoute();
        ImageView play = main.findViewById(R.id.route_history_play);
        SeekBar seek = main.findViewById(R.id.route_seekbar_view);
        stepsIn(3000, seek);
        play.performClick();
        int at = seek.getProgress();
        drag(seek, (float) at / seek.getMax());
        play.performClick();
        stepsIn(400, seek);
        assertTrue(seek.getProgress() > at);

        drag(seek, 1f);
        stepsIn(1000, seek);
        assertEquals(R.drawable.ic_tracking_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        stepsIn(400, seek);
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void withoutAMapTheRouteScreenRestartsTheApp() {
        openRouteHistory(STEADY);
        main.getMapManager().googleMap = null;
        main.showFragment(RouteHistoryFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedLoadOffersARetryOfTheSameRange() throws Exception {
        openRouteHistory(STEADY);
        AppRun.stop(server);
        long tapped = System.currentTimeMillis();
        main.findViewById(R.id.route_history_eight_hour).performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_btn_content) != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.route_sync_fail),
                ((TextView) retry.findViewById(R.id.dialog_two_btn_content)).getText().toString());

        server = AppRun.startServer();
        retry.findViewById(R.id.positive_btn).performClick();
        awaitRoute();
        assertFalse(retry.isShowing());
        // The retry asks again for the eight hours before the first tap (reports come every 15 s).
        long start = firstPointShown() - (tapped / 1000 * 1000 - 8 * HOUR);
        assertTrue("starts " + start + " ms after", start >= 0 && start < 15000);
    }

    // ---- the user's steps ----

    private void openRouteHistory(String plate) {
        // Vehicles parked on one spot never split, and where the looping tracks are depends on the
        // time of day: the vehicle stands on its own to be tapped, then follows its track again.
        // (A route is made of the track's reports, whatever the vehicle was moved to.)
        server.moveVehicle(plate, 10.8600, 106.6200, 0);
        main = loginToMap().get();
        map = main.getMapManager().googleMap;
        AppRun.selectVehicle(main, plate);
        AppRun.waitUntil(() -> AppRun.visible(main.findViewById(R.id.btn_view_tracking)));
        main.findViewById(R.id.btn_view_tracking).performClick();
        AppRun.shown(main, RouteHistoryFragment.class);
        server.resumeTrack(plate);
    }

    private static void tap(View dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Touches the seek bar at that fraction of its track and lets go. */
    private static void drag(SeekBar seek, float fraction) {
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        float y = seek.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets time pass frame by frame; the number of route points the playback went on by. */
    private static int stepsIn(long millis, SeekBar seek) {
        int before = seek.getProgress();
        for (long t = 0; t < millis; t += 15) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        return seek.getProgress() - before;
    }

    // ---- what the user sees ----

    /** Waits for the drawn route and gives its points, joined from the coloured runs. */
    private List<LatLng> awaitRoute() {
        AppRun.waitUntil(() -> !map.getPolylines().isEmpty()
                && main.findViewById(R.id.route_history_info_layout).getVisibility() == View.VISIBLE);
        List<LatLng> points = new ArrayList<>();
        for (Polyline line : map.getPolylines()) {
            List<LatLng> run = line.getPoints();
            points.addAll(points.isEmpty() ? run : run.subList(1, run.size()));
        }
        return points;
    }

    private List<Marker> markers(int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.getIcon() != null && m.getIcon().getResourceId() == icon) {
                found.add(m);
            }
        }
        return found;
    }

    /** The car the playback moves: the one marker drawn above the route's pins. */
    private Marker carMarker() {
        for (Marker m : map.getMarkers()) {
            if (m.getZIndex() > 0) {
                return m;
            }
        }
        throw new AssertionError("no car on the route");
    }

    private static DatePicker datePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DatePicker found = datePicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View dialog, int id) {
        return ((TextView) dialog.findViewById(id).findViewById(R.id.ImageTextViewLayout_TextView)).getText().toString();
    }

    private String panel(int row, int side) {
        return ((TextView) main.findViewById(row).findViewById(side)).getText().toString();
    }

    /** The date and time of the route's first point, as the info panel shows them. */
    private long firstPointShown() throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(
                panel(R.id.route_history_total_date_time, R.id.DoubeTextViewLayout_Left) + " "
                        + panel(R.id.route_history_total_velocity, R.id.DoubeTextViewLayout_Left)).getTime();
    }
}
