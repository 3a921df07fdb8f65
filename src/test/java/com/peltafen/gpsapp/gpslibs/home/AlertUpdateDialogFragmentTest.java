/*
 * Shows AlertUpdateDialogFragment in a bare AppCompatActivity and checks, through Robolectric
 * shadows, the intent that its button starts and that the dialog still shows after both the button
 * and back.
 */
package com.peltafen.gpsapp.gpslibs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.peltafen.gpsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertUpdateDialogFragmentTest {

    /**
     * The button opens the store page, and neither it nor back closes the forced update.
     */
    @Test
    public void buttonOpensStoreAndDialogStays() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, which runs onCreate, so the activity's views are built
        // with it.
        controller.get().setTheme(R.style.BAGpsTheme);
        AppCompatActivity activity = controller.setup().get();
        AlertUpdateDialogFragment fragment = AlertUpdateDialogFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager());
        // Idling runs the pending fragment transaction; without it getDialog would still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.getDialog();

        dialog.findViewById(R.id.alert_update_btn).performClick();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity returns the intent that the click asked to start; it is only
        // recorded, not launched.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(activity.getString(R.string.app_url_store)));
        assertTrue(dialog.isShowing());
    }
}
