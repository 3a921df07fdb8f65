package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gpsserver.GpsServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GpsServer server;

    @Before
    public void setUp() {
        server = AppRun.startServer();
        AppRun.hostDevice();
        AppRun.grantPermissions();
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    @Test
    public void correctCredentialsReachTheMapWithTheUsersVehicles() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        AppRun.shown(main, TrackingFragment.class);
        assertTrue(server.awaitSession("demo", 10000));
        assertEquals(6, main.getUser_2().vehiclesMaps.size());
    }
}
