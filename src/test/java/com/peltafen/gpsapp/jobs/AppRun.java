package com.peltafen.gpsapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltafen.gpsapp.PlayServicesOnDevice;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import gpsserver.GpsServer;

/**
 * Runs the app as its users do, under Robolectric with the server replacement on loopback: the
 * host's part (a device with Play services, the runtime permissions granted, library providers
 * created at process start), the launcher, and waiting for what the app shows.
 */
public final class AppRun {

    private AppRun() {
    }

    /** What the device gives before the app starts. */
    public static void hostDevice() {
        PlayServicesOnDevice.install();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user answers "Allow" to the permission request that the activity made. */
    public static void allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The main screen that the splash started. */
    public static ActivityController<MainActivity> mainStartedBy(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The launcher icon, with the permissions granted before: the splash, then the main screen, up to the login screen. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = mainStartedBy(Robolectric.buildActivity(ScreenLoadActivity.class).setup().get());
        shown(main.get(), GetLoginFragment.class);
        return main;
    }

    public static void login(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) main.findViewById(R.id.login_password)).setText(password);
        main.findViewById(R.id.login_btn).performClick();
    }

    /** Lets the main thread run, and time pass, until the condition holds (at most 20 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractFragment> T shown(MainActivity main, Class<T> type) {
        waitUntil(() -> type.isInstance(main.getActiveFragment()) && main.getActiveFragment().getView() != null);
        return (T) main.getActiveFragment();
    }

    /** The text of the newest toast (the app's toasts carry their own view). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean visible(View view) {
        return view != null && view.isShown();
    }

    public static GpsServer startServer() {
        try {
            GpsServer server = new GpsServer();
            server.start();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void stop(GpsServer server) {
        try {
            server.stop();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
