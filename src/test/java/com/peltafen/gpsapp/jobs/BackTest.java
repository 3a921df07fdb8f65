/*
 * Checks the back key on the login screen. A first press shows the exit warning, a press 2.1 s
 * later only warns again, and a press 1.5 s after that finishes the activity. Time is advanced
 * with the main looper's idleFor, so the test takes no real time.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.gpslibs.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BackTest extends JobTest {

    @Test
    public void doubleBackWithinTwoSecondsLeavesFromTheLoginScreen() {
        MainActivity main = AppRun.launch().get();
        pressBack(main);
        assertEquals(main.getString(R.string.exit_app_alert), AppRun.toast());
        assertFalse(main.isFinishing());

        // Too late: the first press has lapsed, so this one only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The toast is cleared so the next assert sees a new warning, not the first one.
        ShadowToast.reset();
        pressBack(main);
        assertEquals(main.getString(R.string.exit_app_alert), AppRun.toast());
        assertFalse(main.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // Both down and up are sent, as a real key press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
