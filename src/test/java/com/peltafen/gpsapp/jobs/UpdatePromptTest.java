/*
 * Drives the app through a login as an older installed build and checks the update prompt that the
 * server's answer brings up. Each test sets the package's version code before launching
 * MainActivity and logs in with the demo account. It then waits for the dialog, because the login
 * reply arrives asynchronously. Status 3 shows a message dialog whose OK closes it, opens the
 * store page and leaves the login screen up. Status 5 shows a non-cancelable
 * AlertUpdateDialogFragment that stays open after its button opens the store.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.home.AlertUpdateDialogFragment;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server answers an old app build with login status 3 (update offered) or 5 (update required). */
public class UpdatePromptTest extends JobTest {
    /**
     * The store page both prompts open, compared with the data of the next activity the main
     * screen started.
     */
    private static final String STORE_PAGE = "market://details?id=com.cnn.tctgps";

    @Test
    public void status3OffersTheUpdateInTheStore() {
        installedBuild(50);
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        // Waits until the latest dialog is showing and has its text view, so the cast and getText
        // below never hit a null view or an earlier dialog.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_textview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.login_alert_update),
                ((TextView) dialog.findViewById(R.id.alert_textview)).getText().toString());

        dialog.findViewById(R.id.ok_btn).performClick();
        // OK dismisses the dialog as well as opening the store, and the user is left on the login
        // screen.
        assertFalse(dialog.isShowing());
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.getActiveFragment() instanceof GetLoginFragment);
    }

    @Test
    public void status5BlocksWithTheUpdateDialog() {
        installedBuild(30);
        MainActivity main = AppRun.launch().get();
        AppRun.login(main, "demo", "demo123");
        // The fragment is added before its view exists, so both checks are needed before its
        // message is read.
        AppRun.waitUntil(() -> updateDialog(main) != null && updateDialog(main).getView() != null);
        AlertUpdateDialogFragment update = updateDialog(main);
        // Not cancelable, so back or an outside tap cannot close it; this is what makes status 5
        // blocking.
        assertFalse(update.isCancelable());
        assertEquals(main.getString(R.string.update_software),
                ((TextView) update.getView().findViewById(R.id.alert_update_message)).getText().toString());

        update.getView().findViewById(R.id.alert_update_btn).performClick();
        assertEquals(STORE_PAGE, shadowOf(main).getNextStartedActivity().getDataString());
        // Unlike status 3, the dialog is still showing after the store is opened.
        assertTrue(update.getDialog().isShowing());
    }

    /** The app as a device with that older build installed reports it. */
    private static void installedBuild(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites the version code in Robolectric's package info for this app, so a version
        // lookup made during the later login reports this build.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(versionCode);
    }

    private static AlertUpdateDialogFragment updateDialog(MainActivity main) {
        // Returns the first AlertUpdateDialogFragment among the activity's fragments, or null
        // while none has been added yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertUpdateDialogFragment) {
                return (AlertUpdateDialogFragment) f;
            }
        }
        return null;
    }
}
