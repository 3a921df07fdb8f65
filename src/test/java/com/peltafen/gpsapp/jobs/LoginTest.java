/*
 * Tests logging in from the launcher screen against the loopback server. A good login must reach
 * the tracking map, open a TCP session, and show exactly the plates of the user's unlocked
 * vehicles, whether drawn as single markers or inside clusters. An empty password, a wrong
 * password and a locked account must each give their own toast and leave the login button on
 * screen. An account remembered on one run must log in by itself when the app starts again from
 * ScreenLoadActivity.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.model.VehicleOnline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.TreeSet;

import gpsserver.Data;

public class LoginTest extends JobTest {

    @Test
    public void correctCredentialsReachTheMapWithTheUsersUnlockedVehicles() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        AppRun.shown(main, TrackingFragment.class);
        assertTrue(server.awaitSession("demo", 10000));
        Set<String> unlocked = new TreeSet<>();
        for (Data.Vehicle v : server.user("demo").vehicles) {
            // A vehicle counts as unlocked only when the server data gives it no lockReason.
            if (v.lockReason == null) {
                unlocked.add(v.plate);
            }
        }
        // The server's data is expected to hold five such vehicles, so the map comparison below is
        // never made against an empty set.
        assertEquals(5, unlocked.size());
        GoogleMap map = main.getMapManager().googleMap;
        // Markers arrive after the vehicle list loads, so the test waits for any plate before
        // comparing whole sets.
        AppRun.waitUntil(() -> !platesOn(map).isEmpty());
        // Both sides are TreeSets, so marker order and cluster grouping do not affect the
        // comparison.
        assertEquals(unlocked, platesOn(map));
    }

    @Test
    public void refusedLoginsGiveTheirMessages() {
        MainActivity main = AppRun.launch().get();
        // An empty password is refused before any request is made, so its toast is read at once
        // without waiting.
        AppRun.login(main, "demo", "");
        assertEquals(main.getString(R.string.login_alert_empty), AppRun.toast());
        AppRun.login(main, "demo", "wrong");
        // The wrong password and the locked account are answered by the server, so their toasts
        // are polled for.
        AppRun.waitUntil(() -> main.getString(R.string.login_alert_fail).equals(AppRun.toast()));
        AppRun.login(main, "locked", "locked123");
        AppRun.waitUntil(() -> main.getString(R.string.login_alert_look).equals(AppRun.toast()));
        assertTrue(main.getActiveFragment().getView().findViewById(R.id.login_btn).isShown());
    }

    @Test
    public void rememberedAccountLogsInAtTheNextStart() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        first.get().findViewById(R.id.login_remember_btn).performClick();
        AppRun.login(first.get(), "demo", "demo123");
        AppRun.shown(first.get(), TrackingFragment.class);
        // The first activity is destroyed, so only what was stored when "remember" was tapped can
        // carry over to the next start.
        first.pause().stop().destroy();

        // ScreenLoadActivity is the launcher; mainStartedBy returns the MainActivity that it
        // starts.
        MainActivity main = AppRun.mainStartedBy(Robolectric.buildActivity(ScreenLoadActivity.class).setup().get()).get();
        AppRun.shown(main, TrackingFragment.class);
        assertEquals("demo", main.getLoginUser().userName);
        assertTrue(server.awaitSession("demo", 10000));
    }

    /** The plates on the map, each vehicle marker's own or those of the clusters' vehicles. */
    private static Set<String> platesOn(GoogleMap map) {
        Set<String> plates = new TreeSet<>();
        for (Marker m : map.getMarkers()) {
            // Removed markers are skipped, since they no longer show any plate.
            if (m.isRemoved()) {
                continue;
            }
            if (m.getTag() instanceof VehicleOnline) {
                plates.add(((VehicleOnline) m.getTag()).plate);
            } else if (m.getTag() instanceof Cluster) {
                // Every cluster item is cast to VehicleOnline, so a cluster holding anything else
                // would fail the test with a ClassCastException.
                for (Object v : ((Cluster<?>) m.getTag()).getItems()) {
                    plates.add(((VehicleOnline) v).plate);
                }
            }
        }
        return plates;
    }
}
