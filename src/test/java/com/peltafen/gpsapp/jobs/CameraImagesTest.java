package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.detail.VehicleImageAdapter;
import com.peltafen.gpsapp.gpslibs.home.detail.VehicleImageFragment;
import com.peltafen.gpsapp.model.ImageCamera;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.widget.image.TouchImageView;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** The camera pictures of the selected vehicle: the day's grid, another day, the full-screen pager. */
public class CameraImagesTest extends JobTest {
    private static final String PLATE = "51C-123.45";
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // Parked on its own, so that a tap on the map can single it out.
        server.moveVehicle(PLATE, 10.8600, 106.6200, 0);
        main = loginToMap().get();
        AppRun.openVehicleDetail(main, PLATE);
        main.findViewById(R.id.vehicle_view_camera_btn).performClick();
        AppRun.shown(main, VehicleImageFragment.class);
        grid = main.findViewById(R.id.camera_image_gridview);
        AppRun.waitUntil(() -> grid.getAdapter() != null || AppRun.visible(main.findViewById(R.id.text_empty_data)));
    }

    @Test
    public void gridShowsTheFirstFifteenOfTodaysPictures() {
        int today = server.cameraImageCount(PLATE, server.now());
        assertEquals(PLATE, AppRun.text(main, R.id.camera_image_plate));
        assertEquals(Utils.formatDate(Calendar.getInstance().getTime(), Setting.get().getLocale()),
                AppRun.text(main, R.id.camera_select_time));
        assertEquals(today == 0, AppRun.visible(main.findViewById(R.id.text_empty_data)));
        assertEquals(Math.min(15, today), grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
        AppRun.waitUntil(() -> loaded(grid));
    }

    @Test
    public void anotherDayReloadsTheGridAndATapOpensThePictureFullScreen() {
        // A whole day holds more than a page of pictures.
        assertTrue(server.cameraImageCount(PLATE, server.now() - 86400) > 15);
        RecyclerView.Adapter<?> todays = grid.getAdapter();
        String day = showDay(-1);
        assertEquals(day, AppRun.text(main, R.id.camera_select_time));
        AppRun.waitUntil(() -> grid.getAdapter() != todays && grid.getAdapter().getItemCount() == 15
                && grid.getChildCount() > 0 && loaded(grid));

        View tapped = grid.getChildAt(1);
        tapped.performClick();
        ViewPager pager = main.findViewById(R.id.camera_image_detail_layout);
        assertTrue(AppRun.visible(pager));
        assertEquals(1, pager.getCurrentItem());
        AppRun.waitUntil(() -> page(pager, tapped) != null && loaded(pager));

        main.onBackPressed();
        assertTrue(!AppRun.visible(pager) && AppRun.visible(grid));
    }

    @Test
    public void aDayPickedWhileTheNextPageIsComingShowsOnlyThatDaysFirstPage() {
        showDay(-1);
        AppRun.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 15 && loaded(grid));
        RecyclerView.Adapter<?> yesterdays = grid.getAdapter();

        // The end of the grid asks for the next page, which comes a second later.
        grid.scrollToPosition(14);
        shadowOf(Looper.getMainLooper()).idle();
        showDay(-2);
        AppRun.waitUntil(() -> grid.getAdapter() != yesterdays && loaded(grid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(15, grid.getAdapter().getItemCount());

        // A day picked a while later is not topped up with the pictures of the day before.
        RecyclerView.Adapter<?> earlier = grid.getAdapter();
        showDay(-1);
        AppRun.waitUntil(() -> grid.getAdapter() != earlier && loaded(grid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(15, grid.getAdapter().getItemCount());
    }

    @Test
    public void aRowBoundAgainToAPictureWithoutAnAddressShowsNone() {
        ImageCamera there = new ImageCamera();
        there.address = "36 Lê Lợi";
        VehicleImageAdapter adapter = new VehicleImageAdapter(main, Arrays.asList(there, new ImageCamera()), grid, position -> { });
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("", text(row.itemView, R.id.camera_image_address));
    }

    /** Picks the day so many days from today in the app's date dialog; returns it as the app writes it. */
    private String showDay(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        main.findViewById(R.id.camera_select_time_btn).performClick();
        AppRun.pickDate(main, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return Utils.formatDate(day.getTime(), Setting.get().getLocale());
    }

    /** Every picture shown is the one Picasso loaded from the server, not its placeholder or error image. */
    private static boolean loaded(ViewGroup pictures) {
        for (int i = 0; i < pictures.getChildCount(); i++) {
            ImageView image = pictures.getChildAt(i).findViewById(R.id.camera_image_view);
            if (!(image.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** The pager's page of the grid's picture: the same channel, taken at the same minute. */
    private static View page(ViewPager pager, View item) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.camera_image_view) instanceof TouchImageView
                    && text(page, R.id.vehicle_image_channel_v).equals(text(item, R.id.vehicle_image_channel_v))
                    && text(page, R.id.vehicle_image_date_v).endsWith(" " + text(item, R.id.vehicle_image_date_v))) {
                return page;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
