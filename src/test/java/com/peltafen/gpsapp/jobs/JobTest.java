package com.peltafen.gpsapp.jobs;

import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gpsserver.GpsServer;

/**
 * A job run as its users run it: the server replacement on loopback, and a device with Play
 * services on which the user has already allowed the app's permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected GpsServer server;

    @Before
    public void startServerAndDevice() {
        server = AppRun.startServer();
        AppRun.hostDevice();
        AppRun.grantPermissions();
    }

    @After
    public void stopServer() {
        AppRun.stop(server);
    }

    /** demo logs in from the launcher, reaches the tracking map and its TCP session. */
    protected ActivityController<MainActivity> loginToMap() {
        ActivityController<MainActivity> app = AppRun.launch();
        AppRun.login(app.get(), "demo", "demo123");
        AppRun.shown(app.get(), TrackingFragment.class);
        AppRun.awaitTcpLogin(server, app.get(), "demo");
        return app;
    }
}
