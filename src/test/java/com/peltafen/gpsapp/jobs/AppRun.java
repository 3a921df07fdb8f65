package com.peltafen.gpsapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.peltafen.gpsapp.PlayServicesOnDevice;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.AbstractFragment;
import com.peltafen.gpsapp.base.cluster.Cluster;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.home.detail.VehicleDetailFragment;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.RecvQThread;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.widget.datepicker.DatePickerDialog;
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

    /**
     * Waits until the server has opened the user's TCP session and the app has taken in its login
     * answer: the app reads later frames with the session key of that answer, which it stores on
     * the main thread, so a push sent before then is lost.
     */
    public static void awaitTcpLogin(GpsServer server, MainActivity main, String user) {
        try {
            if (!server.awaitSession(user, 10000)) {
                throw new AssertionError("no TCP session of " + user);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> main.mMessageStatus.get(BAMessageType.ACK_LOGIN.getId()));
    }

    /**
     * Taps the vehicle on the tracking map (first the clusters that hold it, which zoom in) and
     * waits until its footer is up. Vehicles standing on the same spot never split, so the test
     * puts the vehicle on its own (GpsServer.moveVehicle) first.
     */
    public static void selectVehicle(MainActivity main, String plate) {
        GoogleMap map = main.getMapManager().googleMap;
        waitUntil(() -> {
            for (Marker m : map.getMarkers()) {
                Object tag = m.getTag();
                boolean holds = tag instanceof Cluster && ((Cluster<?>) tag).getItems().stream()
                        .anyMatch(v -> ((VehicleOnline) v).plate.equals(plate));
                if (holds || tag instanceof VehicleOnline && ((VehicleOnline) tag).plate.equals(plate)) {
                    map.performMarkerClick(m);
                    return !holds;
                }
            }
            return false;
        });
        waitUntil(() -> visible(main.findViewById(R.id.footer_vehicle_layout))
                && plate.equals(main.getLoginUser().vehicleActice.plate));
    }

    /** Opens the left drawer and taps its row at position; the drawer closes 100 ms later. */
    public static void tapDrawerItem(MainActivity main, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(main.findViewById(R.id.frame_drawer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.drawer_left_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** From the tracking map: selects the vehicle and opens its detail with the footer button. */
    public static VehicleDetailFragment openVehicleDetail(MainActivity main, String plate) {
        selectVehicle(main, plate);
        main.findViewById(R.id.btn_vehicle_detail).performClick();
        return shown(main, VehicleDetailFragment.class);
    }

    /** In the app's open DatePickerDialog, the user sets the date (month 0-based) and taps OK. */
    public static void pickDate(MainActivity main, int year, int month, int day) {
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null);
        AlertDialog dialog = (AlertDialog) ((DatePickerDialog) main.getSupportFragmentManager()
                .findFragmentByTag("DatePickerDialog")).getDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of that type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        // The app's process ends with the test: its TCP thread, a static singleton that survives
        // the server, must not log in to the next test's server for an activity long gone.
        RecvQThread.getInstance().killRecvQThread();
        TCPManager.getInstance().disconnect();
        try {
            server.stop();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
