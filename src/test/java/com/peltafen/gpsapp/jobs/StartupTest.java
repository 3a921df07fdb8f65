/*
 * Checks how the app starts. The splash requests the permissions in NEEDED and moves on to
 * MainActivity and its login screen once they are granted. After a refusal, it keeps offering a
 * dialog that either asks again or opens the app's settings page. Each test runs against a
 * GpsServer started in setUp and stopped in tearDown. Other tests check that the crash catcher
 * ends once its looper has quit, and that JsonUtils decodes Saved from json holding a key named
 * after a constant, a decimal or a null.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.utils.json.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import gpsserver.GpsServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Order matters here: the checks compare arrays or lists element by element, so the splash
     * must ask for fine location first and external storage second.
     */
    private static final String[] NEEDED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private GpsServer server;

    @Before
    public void setUp() {
        server = AppRun.startServer();
        AppRun.hostDevice();
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    @Test
    public void splashAsksForThePermissionsThenTheMainScreenShowsTheLogin() {
        ScreenLoadActivity splash = Robolectric.buildActivity(ScreenLoadActivity.class).setup().get();
        AppRun.waitUntil(() -> ((ImageView) splash.findViewById(R.id.splash_screen)).getDrawable() != null);
        assertArrayEquals(NEEDED, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // getNextStartedActivity removes the permission-request intent from the started-activity
        // queue, so the peek below sees the MainActivity intent next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        AppRun.allowRequestedPermissions(splash);
        assertTrue(splash.isFinishing());
        // peek leaves the intent queued, so it is still there for mainStartedBy on the next line.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        MainActivity main = AppRun.mainStartedBy(splash).get();
        AppRun.shown(main, GetLoginFragment.class);
        assertTrue(AppRun.visible(main.findViewById(R.id.login_btn)));
    }

    @Test
    public void aRefusalShowsTheSettingsDialogUntilThePermissionsAreGiven() {
        ScreenLoadActivity splash = Robolectric.buildActivity(ScreenLoadActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        deny(splash);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.permission_settings_alert), text(dialog, R.id.dialog_two_btn_content));

        // OK: asked again.
        dialog.findViewById(R.id.negative_btn).performClick();
        // A different PermissionsRequest object shows that OK on the dialog made the splash
        // request again rather than leave the first request standing.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        deny(splash);

        // Settings: the app's details page; the user allows there and comes back.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        AppRun.grantPermissions();
        // The result code passed is RESULT_CANCELED, so reaching MainActivity here rests on the
        // permissions granted just before, not on an OK result.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCrashCatcherEndsOnceItsLooperQuits() throws Exception {
        // The looper is prepared and quit before startCatcher is called on this thread. The test
        // therefore passes only if startCatcher returns or throws within the 5 second join, and a
        // RuntimeException counts as a normal end.
        Thread catcher = new Thread(() -> {
            Looper.prepare();
            Looper.myLooper().quit();
            try {
                ((com.peltafen.gpsapp.application.Application) RuntimeEnvironment.getApplication()).startCatcher();
            } catch (RuntimeException exited) {
            }
        });
        // As a daemon, a thread that never ends cannot keep the test JVM running after the
        // assertion fails.
        catcher.setDaemon(true);
        catcher.start();
        catcher.join(5000);
        assertFalse(catcher.isAlive());
    }

    @Test
    public void savedJsonWithAConstantDecodes() {
        // The json has a VERSION key that matches the static final field, and count must still
        // come out as 3.
        assertEquals(3, JsonUtils.convertJson2Object(Saved.class, "{\"VERSION\":2,\"count\":3}").count);
    }

    @Test
    public void savedJsonWithAConstantFillsTheObject() {
        Saved saved = new Saved();
        // The three-argument form fills the given instance and must return that same object.
        assertSame(saved, JsonUtils.convertJson2Object(saved, "{\"VERSION\":2,\"count\":3}", false));
    }

    @Test
    public void savedJsonWithADecimalOrNullDecodesTheOtherFields() {
        // A decimal ratio of 1.5 and a null name must not stop count from being read as 3.
        assertEquals(3, JsonUtils.convertJson2Object(Saved.class, "{\"ratio\":1.5,\"name\":null,\"count\":3}").count);
    }

    @Test
    public void savedJsonWithADecimalOrNullFillsTheOtherFields() {
        Saved saved = new Saved();
        JsonUtils.convertJson2Object(saved, "{\"ratio\":1.5,\"name\":null,\"count\":3}", false);
        assertEquals(3, saved.count);
    }

    /** Stored as json by its declared fields, as SharedCache stores UpdateAppInfo. */
    public static class Saved {
        /**
         * Named like a json key but static and final, so decoding cannot write it and must still
         * read the other fields.
         */
        public static final int VERSION = 2;
        public int count;
        public float ratio;
        public String name;
    }

    /** The user answers "Deny" to the permission request. */
    private static void deny(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(NEEDED), Arrays.asList(request.requestedPermissions));
        // One result per requested permission, all PERMISSION_DENIED, sent back with the request's
        // own code in the same shape a refusal takes.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the dialog.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
