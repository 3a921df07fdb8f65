/*
 * Drives the temperature report of one vehicle. setUp logs in to the map, opens the vehicle's
 * detail, opens the report fragment and picks yesterday's date. Each test then types a minimum
 * temperature and searches. search treats a new adapter on the list as the sign of a finished
 * search, and rows binds every item off screen so all rows can be read, not only the visible ones.
 * The tests check which temperatures pass the minimum, that a later search replaces the earlier
 * list, and how a lone minus sign is treated.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.detail.VehicleTemperatureFragment;
import com.peltafen.gpsapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The temperature report of the selected vehicle for yesterday: a whole day of trips, whose box
 * temperatures run -18.5 -17.2 -4.5 2.1 -16.8 3.4 in turn.
 */
public class TemperatureTest extends JobTest {
    private static final String PLATE = "51C-123.45";
    private View report;

    @Before
    public void setUp() {
        // Parked on its own, so that a tap on the map can single it out.
        server.moveVehicle(PLATE, 10.8600, 106.6200, 0);
        MainActivity main = loginToMap().get();
        AppRun.openVehicleDetail(main, PLATE);
        main.findViewById(R.id.vehicle_temperature_btn).performClick();
        // dialog returns null until the fragment is added, and its view is null until created, so
        // both are checked.
        AppRun.waitUntil(() -> dialog(main) != null && dialog(main).getView() != null);
        report = dialog(main).getView();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        report.findViewById(R.id.temperature_select_time_btn).performClick();
        // Calendar.MONTH is zero-based and is passed on unchanged.
        AppRun.pickDate(main, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        // The label shown after picking must match the date formatted in the app's locale.
        assertEquals(Utils.formatDate(yesterday.getTime(), Setting.get().getLocale()),
                text(report, R.id.temperature_select_time));
    }

    @Test
    public void tripsOfTheDayAtOrAboveTheMinimumAreListed() {
        // With the day's temperatures, a minimum of -4.5 keeps -4.5, 2.1 and 3.4. Since -4.5
        // itself is kept, the bound is inclusive. A set is compared, so repeated temperatures
        // among the rows do not matter.
        RecyclerView list = search("-4.5");
        Set<String> shown = new HashSet<>();
        for (View row : rows(list)) {
            shown.add(text(row, R.id.temperature_view));
            // Each start time must be two digits, a colon and two digits.
            assertTrue(text(row, R.id.time_start_view).matches("\\d\\d:\\d\\d"));
        }
        assertEquals(new HashSet<>(Arrays.asList("-4.5\n°C", "2.1\n°C", "3.4\n°C")), shown);
        assertTrue(!AppRun.visible(report.findViewById(R.id.text_empty_data)));
    }

    @Test
    public void aNewSearchShowsOnlyItsOwnTrips() {
        // A minimum of 3 leaves only 3.4.
        for (View row : rows(search("3"))) {
            assertEquals("3.4\n°C", text(row, R.id.temperature_view));
        }
        RecyclerView list = search("-20");
        // Lets delayed main-looper work run for two seconds, so a late reply would already show
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // -20 is below every temperature of the day, so all 15 trips of the day are listed.
        assertEquals(15, list.getAdapter().getItemCount());

        // A search a while later is not topped up with the rows of the one before.
        search("3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (View row : rows(list)) {
            assertEquals("3.4\n°C", text(row, R.id.temperature_view));
        }
    }

    @Test
    public void aLoneMinusSignSearchesWithNoMinimum() {
        RecyclerView list = search("-");
        // A lone "-" lists the same 15 rows as -20, so it is taken as no minimum.
        assertEquals(15, list.getAdapter().getItemCount());
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((EditText) report.findViewById(R.id.min_temperature)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitUntil(() -> list.getAdapter() != before);
    }

    /** Types the minimum, taps search and waits for the new list. */
    private RecyclerView search(String minimum) {
        RecyclerView list = report.findViewById(R.id.temperature_list);
        // Read before the click; read afterwards, a fast reply could already be in place and the
        // wait would never end.
        RecyclerView.Adapter<?> before = list.getAdapter();
        ((EditText) report.findViewById(R.id.min_temperature)).setText(minimum);
        report.findViewById(R.id.temperature_search_btn).performClick();
        AppRun.waitUntil(() -> list.getAdapter() != before);
        return list;
    }

    /** Every row as the list draws it, also those below the screen. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View[] rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        View[] rows = new View[adapter.getItemCount()];
        for (int i = 0; i < rows.length; i++) {
            // createViewHolder and bindViewHolder call the adapter directly, so rows beyond the
            // screen are built too; these views are not attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows[i] = holder.itemView;
        }
        return rows;
    }

    private static Fragment dialog(MainActivity main) {
        // Returns the first VehicleTemperatureFragment among the activity's fragments, or null
        // while none is added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VehicleTemperatureFragment) {
                return f;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
