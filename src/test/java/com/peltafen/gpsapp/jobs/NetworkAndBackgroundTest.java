/*
 * Tests how MainActivity follows the network and the app's background time. The network helper
 * plays the device's side, setting the active network info and calling every registered callback,
 * so the home_alert banner can be watched going on and off. Idling the main looper for a time runs
 * the activity's delayed work: twenty stopped minutes must end on the login screen and close the
 * server session. Ten minutes must instead bring one extra GetVehicleOnlineV2 request and a TCP
 * relogin, and must also cancel the pending logout. Destroying the activity must unregister its
 * network callbacks and drop any pending logout.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

/**
 * The network-off banner, and what happens while the app is in the background: the logout after
 * twenty minutes, and the refresh with a TCP relogin on coming back.
 */
public class NetworkAndBackgroundTest extends JobTest {

    @Test
    public void theBannerShowsWhileTheNetworkIsOff() {
        MainActivity main = AppRun.launch().get();
        // A shadow network with id 1 is passed to the callbacks as the Wi-Fi network.
        Network wifi = ShadowNetwork.newInstance(1);
        // The device tells a newly registered callback about the network that is up.
        network(true, wifi);
        assertFalse(AppRun.visible(main.findViewById(R.id.home_alert)));

        network(false, wifi);
        assertTrue(AppRun.visible(main.findViewById(R.id.home_alert)));

        network(true, wifi);
        assertFalse(AppRun.visible(main.findViewById(R.id.home_alert)));
    }

    @Test
    public void twentyMinutesInTheBackgroundEndInTheLoginScreen() throws Exception {
        ActivityController<MainActivity> app = loginToMap();
        app.pause().stop();
        // Idling for twenty minutes moves the looper clock on and runs every message posted with a
        // delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        app.restart().start().resume();
        AppRun.shown(app.get(), GetLoginFragment.class);
        assertTrue(AppRun.visible(app.get().findViewById(R.id.login_btn)));
    }

    /**
     * MainActivity times the stop with the wall clock (System.currentTimeMillis), which here runs
     * with the test's clock: MainActivity is instrumented, and the clock is set to the server's time.
     */
    @Test
    @Config(instrumentedPackages = "com.peltafen.gpsapp.gpslibs.MainActivity")
    public void comingBackAfterTenMinutesRefreshesTheVehiclesAndLogsInAgainOverTcp() throws Exception {
        // server.now() is multiplied by 1000, so it is taken as seconds; the device clock in
        // milliseconds then agrees with the server's time.
        SystemClock.setCurrentTimeMillis(server.now() * 1000);
        ActivityController<MainActivity> app = loginToMap();
        // The count so far is the baseline; exactly one more refresh is expected after coming
        // back.
        int refreshes = Collections.frequency(server.requests(), "GetVehicleOnlineV2");
        assertFalse(server.requests().contains("RELOGIN demo"));
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        app.restart().start().resume();

        AppRun.waitUntil(() -> server.requests().contains("RELOGIN demo"));
        AppRun.waitUntil(() -> Collections.frequency(server.requests(), "GetVehicleOnlineV2") == refreshes + 1);
        assertTrue(server.awaitSession("demo", 10000));
        // Coming back also called off the twenty-minute logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(app.get().getActiveFragment() instanceof TrackingFragment);
    }


    @Test
    public void closingTheAppStopsListeningToTheNetwork() {
        ActivityController<MainActivity> app = AppRun.launch();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Launching is enough to register a network callback.
        assertFalse(cm.getNetworkCallbacks().isEmpty());
        app.pause().stop().destroy();
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void theTwentyMinuteLogoutAlsoEndsTheTcpSession() throws Exception {
        ActivityController<MainActivity> app = loginToMap();
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        app.restart().start().resume();
        AppRun.shown(app.get(), GetLoginFragment.class);
        // The 1000 wait is expected to run out without a session.
        assertFalse(server.awaitSession("demo", 1000));
    }

    @Test
    public void aScreenDestroyedWithinTwentyMinutesLeavesNoLogoutBehind() {
        ActivityController<MainActivity> app = loginToMap();
        // Destroying before the twenty minutes pass must remove the delayed logout, so isLogin
        // stays true after the time is idled.
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(app.get().getLoginUser().isLogin);
    }

    /** The device's side of a network going up or down: the active network and the callbacks. */
    private static void network(boolean up, Network network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // With the network down the active network info is null, as the app sees when there is no
        // connection.
        shadow.setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The callbacks are called directly here, so their work runs on the test thread; the idle
        // afterwards runs anything they posted.
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
