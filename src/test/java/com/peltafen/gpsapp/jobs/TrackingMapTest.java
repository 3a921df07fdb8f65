/*
 * Tests the tracking map after a demo login, with the server's vehicles placed in setUp.
 * mapWithVehicles waits until five plates are on the map. Plates are counted through markers whose
 * tag is either a single VehicleOnline or a Cluster of them. The marker helpers search the map's
 * markers by tag, so a vehicle inside a cluster has no marker of its own. The tests cover a
 * cluster splitting on tap, the footer following a selected vehicle's live moves, fee dialogs and
 * the offline toast, the filter drawer counts, the map type across fragment changes, the
 * my-location button, and a restart when no map is set.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.gpsapp.R;

import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.home.search.VehicleListFragment;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The tracking map after a demo login: clusters, following a vehicle, fee messages, the filter
 * drawer, the map type and my location.
 */
public class TrackingMapTest extends JobTest {

    @Before
    public void setUp() {
        // Fixed places and speeds: 51C-123.45 and 51D-135.79 side by side at Lê Lợi, the others
        // far apart; 51C-999.99 is locked and stays off the map.
        server.moveVehicle("51C-123.45", 10.7725, 106.6980, 40);
        server.moveVehicle("51D-135.79", 10.7727, 106.6982, 0);
        server.moveVehicle("51B-678.90", 10.8150, 106.7110, 0);
        server.moveVehicle("51A-246.80", 10.8188, 106.6520, 30);
        server.moveVehicle("59X1-246.13", 10.7290, 106.7190, 0);
    }

    @Test
    public void vehiclesShowAsClustersAndATapOnAClusterZoomsUntilItSplits() {
        MainActivity main = mapWithVehicles();
        GoogleMap map = main.getMapManager().googleMap;
        Marker cluster = clusterMarker(map);
        // The two vehicles placed side by side make up the one cluster, and its items are compared
        // by plate.
        assertEquals(set("51C-123.45", "51D-135.79"), plates(((Cluster<?>) cluster.getTag()).getItems()));
        // All five placed vehicles count, whether single or clustered; the locked one is absent.
        assertEquals(set("51C-123.45", "51D-135.79", "51B-678.90", "51A-246.80", "59X1-246.13"), platesOnMap(map));

        float zoom = map.getCameraPosition().zoom;
        // The tap must raise the zoom until no cluster marker is left, after which both vehicles
        // have markers of their own.
        map.performMarkerClick(cluster);
        AppRun.waitUntil(() -> clusterMarker(map) == null);
        assertTrue(map.getCameraPosition().zoom > zoom);
        assertTrue(vehicleMarker(map, "51C-123.45") != null && vehicleMarker(map, "51D-135.79") != null);
    }

    @Test
    public void aTappedVehicleShowsItsFooterAndAddressAndFollowsLiveMoves() throws Exception {
        MainActivity main = mapWithVehicles();
        AppRun.awaitTcpLogin(server, main, "demo");
        AppRun.selectVehicle(main, "51C-123.45");
        assertEquals("Tải lạnh 01", AppRun.text(main, R.id.tracking_vehicle_plate));
        // The velocity line ends with the 40 km/h set in setUp.
        assertTrue(AppRun.text(main, R.id.tracking_vehicle_velocity).endsWith("\n40km/h"));
        // The update time must match the server's current report time for the plate, formatted by
        // reportTime.
        assertTrue(AppRun.text(main, R.id.tracking_vehicle_update_time).endsWith(reportTime("51C-123.45")));
        AppRun.waitUntil(() -> AppRun.text(main, R.id.tracking_vehicle_address).contains("Lê Lợi, Phường Bến Thành"));

        // Moving the selected vehicle must update speed, address and marker position, and bring
        // the camera along.
        server.moveVehicle("51C-123.45", 10.7798, 106.6990, 25);
        LatLng there = new LatLng(10.7798, 106.6990);
        // The marker found before the move must itself end up at the new position, so the marker
        // is moved rather than replaced.
        Marker marker = vehicleMarker(main.getMapManager().googleMap, "51C-123.45");
        AppRun.waitUntil(() -> AppRun.text(main, R.id.tracking_vehicle_velocity).endsWith("\n25km/h")
                && AppRun.text(main, R.id.tracking_vehicle_address).contains("Công xã Paris")
                && marker.getPosition().equals(there));
        assertTrue(AppRun.text(main, R.id.tracking_vehicle_update_time).endsWith(reportTime("51C-123.45")));
        assertEquals(there, main.getMapManager().googleMap.getCameraPosition().target);

        // A vehicle that is not followed moves on the map too, and the camera stays.
        server.moveVehicle("51A-246.80", 10.8270, 106.6790, 35);
        Marker other = vehicleMarker(main.getMapManager().googleMap, "51A-246.80");
        // Same check for a vehicle that is not selected: its existing marker object must reach the
        // new place.
        AppRun.waitUntil(() -> other.getPosition().equals(new LatLng(10.8270, 106.6790)));
        assertEquals(there, main.getMapManager().googleMap.getCameraPosition().target);
    }

    @Test
    public void aVehicleInAFeeStateShowsItsFeeMessageAndAnOverdueOneOpensItsFooter() {
        MainActivity main = mapWithVehicles();
        GoogleMap map = main.getMapManager().googleMap;
        map.performMarkerClick(vehicleMarker(map, "59X1-246.13"));
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        // Tapping this vehicle opens the message dialog and leaves the footer hidden.
        assertTrue(dialogText().startsWith("Xe tạm ngừng dịch vụ theo yêu cầu của chủ xe (từ ngày "));
        assertFalse(AppRun.visible(main.findViewById(R.id.footer_vehicle_layout)));

        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // After the dialog is closed, another vehicle can still be selected as usual.
        AppRun.selectVehicle(main, "51A-246.80");
        assertEquals("Xe con 03", AppRun.text(main, R.id.tracking_vehicle_plate));

        // With the server stopped, tapping the same vehicle must end in the not-connected toast.
        AppRun.stop(server);
        map.performMarkerClick(vehicleMarker(map, "59X1-246.13"));
        AppRun.waitUntil(() -> main.getString(R.string.not_connected_server).equals(AppRun.toast()));
    }

    @Test
    public void theFilterDrawerCountsTheVehiclesByStateAndShowsOnlyTheChosenOnes() {
        MainActivity main = mapWithVehicles();
        int engineOff = 0;
        for (String plate : new String[]{"51C-123.45", "51D-135.79", "51B-678.90", "51A-246.80", "59X1-246.13"}) {
            // Bit 0x8 of each vehicle's current state is counted. With five plates, row 1 must
            // show this count and row 2 the remainder.
            engineOff += (server.current(server.vehicle(plate)).state & 0x8) != 0 ? 1 : 0;
        }
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ListView list = main.findViewById(R.id.drawer_right_list);
        // drawFrame sits inside the condition so each check also draws a frame, letting the drawer
        // slide open.
        AppRun.waitUntil(() -> drawFrame(main) && drawer.isDrawerOpen(Gravity.RIGHT));
        String car = main.getString(R.string.car_title);
        assertEquals("5 " + car, filterCount(list, 0));
        assertEquals(engineOff + " " + car, filterCount(list, 1));
        assertEquals(5 - engineOff + " " + car, filterCount(list, 2));
        // Row 5 shows 2, matching the two plates left after the click below, which are the two
        // given a nonzero speed (40 and 30) in setUp.
        assertEquals("2 " + car, filterCount(list, 5));
        assertEquals("3 " + car, filterCount(list, 6));
        assertEquals("0 " + car, filterCount(list, 7));

        // Choosing row 5 must close the drawer and leave only that row's vehicles on the map.
        list.performItemClick(list.getChildAt(5), 5, list.getItemIdAtPosition(5));
        GoogleMap map = main.getMapManager().googleMap;
        // Frames are drawn here as well, so the drawer can slide shut.
        AppRun.waitUntil(() -> drawFrame(main) && !drawer.isDrawerVisible(Gravity.RIGHT) && platesOnMap(map).size() == 2);
        assertEquals(set("51C-123.45", "51A-246.80"), platesOnMap(map));
    }

    @Test
    public void theMapTypeIsKeptWhenTheMapIsLeftAndShownAgain() {
        MainActivity main = mapWithVehicles();
        GoogleMap map = main.getMapManager().googleMap;
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        main.findViewById(R.id.tracking_satellite_btn).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        // Leaving for the vehicle list and coming back must keep hybrid on the same GoogleMap,
        // with the button still tinted in main_bg.
        main.findViewById(R.id.tracking_search_btn).performClick();
        AppRun.shown(main, VehicleListFragment.class);
        main.onBackPressed();
        AppRun.shown(main, TrackingFragment.class);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        ImageView button = main.findViewById(R.id.tracking_satellite_btn);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.main_bg), PorterDuff.Mode.SRC_ATOP),
                button.getColorFilter());
    }

    @Test
    public void theMyLocationButtonMovesTheCameraToTheDevicesFix() {
        MainActivity main = mapWithVehicles();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.7800);
        fix.setLongitude(106.7000);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager takes the fix, and the idle that follows delivers it to
        // listeners before the button is tapped.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tracking_location_btn).performClick();
        GoogleMap map = main.getMapManager().googleMap;
        AppRun.waitUntil(() -> map.getCameraPosition().target.equals(new LatLng(10.7800, 106.7000)));
    }

    @Test
    public void withoutAMapTheTrackingScreenRestartsTheApp() {
        MainActivity main = loginToMap().get();
        // With the map field cleared, showing the tracking fragment must lead to the activity
        // finishing.
        main.getMapManager().googleMap = null;
        main.showFragment(TrackingFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    private MainActivity mapWithVehicles() {
        MainActivity main = loginToMap().get();
        GoogleMap map = main.getMapManager().googleMap;
        // The map can fill in over several passes; five plates means every unlocked vehicle is
        // placed.
        AppRun.waitUntil(() -> platesOnMap(map).size() == 5);
        return main;
    }

    private String reportTime(String plate) {
        // The server's time is in seconds, so it is scaled to milliseconds and shown as HH:mm:ss
        // in the default time zone. For example, 3600 becomes 3,600,000 ms.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(server.current(server.vehicle(plate)).time * 1000));
    }

    /**
     * The screen drawn once, as the device does on each frame; the drawers slide only while frames
     * are drawn.
     */
    private static boolean drawFrame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is thrown away, because only the draw pass matters. Returning true lets the
        // call sit inside a && condition.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview)).getText().toString();
    }

    /** The count a row of the filter drawer shows. */
    private static String filterCount(ListView list, int position) {
        // getChildAt counts only the rows the ListView has laid out, so a position past them
        // returns null.
        return ((TextView) list.getChildAt(position).findViewById(R.id.status)).getText().toString();
    }

    private static Set<String> set(String... plates) {
        // TreeSet keeps the plates sorted for failure messages; equality with other sets is still
        // by content.
        return new TreeSet<>(Arrays.asList(plates));
    }

    private static Set<String> plates(Iterable<?> vehicles) {
        Set<String> plates = new TreeSet<>();
        for (Object v : vehicles) {
            plates.add(((VehicleOnline) v).plate);
        }
        return plates;
    }

    /** The vehicles the map shows, on their own or in a cluster. */
    private static Set<String> platesOnMap(GoogleMap map) {
        // Items from clusters and single markers are gathered together first, so a vehicle seen
        // twice gives one plate.
        Set<Object> vehicles = new HashSet<>();
        for (Marker m : map.getMarkers()) {
            if (m.getTag() instanceof Cluster) {
                vehicles.addAll(((Cluster<?>) m.getTag()).getItems());
            } else if (m.getTag() instanceof VehicleOnline) {
                vehicles.add(m.getTag());
            }
        }
        return plates(vehicles);
    }

    private static Marker clusterMarker(GoogleMap map) {
        for (Marker m : map.getMarkers()) {
            // Returns the first cluster marker found, or null when every vehicle stands alone.
            if (m.getTag() instanceof Cluster) {
                return m;
            }
        }
        return null;
    }

    private static Marker vehicleMarker(GoogleMap map, String plate) {
        for (Marker m : map.getMarkers()) {
            // A vehicle inside a cluster has no marker of its own, so null comes back for it.
            if (m.getTag() instanceof VehicleOnline && ((VehicleOnline) m.getTag()).plate.equals(plate)) {
                return m;
            }
        }
        return null;
    }
}
