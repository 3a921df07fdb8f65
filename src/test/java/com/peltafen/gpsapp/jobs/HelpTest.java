/*
 * Opens Help from the drawer of a logged-in session and follows it back to the map. Drawer item 3
 * starts HelpsActivity, which is checked by class name and then built by hand from the recorded
 * intent. The test invokes the back method of the native module that the help screen's script
 * would call. The help activity must then finish, with the tracking map still active underneath.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.help.HelpsActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Help from the drawer: the React Native screen, closed by its back. */
public class HelpTest extends JobTest {

    @Test
    public void helpOpensFromTheDrawerAndItsBackClosesIt() {
        MainActivity main = loginToMap().get();
        AppRun.tapDrawerItem(main, 3);

        // Under Robolectric a started activity is only recorded, not run, so the intent is taken
        // from the shadow here.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpsActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent hands HelpsActivity the same extras the drawer gave
        // it.
        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class, started).setup().get();
        TextView screen = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("GPSmobileHelp", screen.getText().toString());

        // The help screen's back button, on the JavaScript side, calls the app's native module.
        ((ReactApplication) help.getApplication()).getReactNativeHost().getReactApplicationContext()
                .invoke("HelpNativeModule", "getOnBackNative");
        // The back call is expected to have its effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
        assertTrue(main.getActiveFragment() instanceof TrackingFragment);
    }
}
