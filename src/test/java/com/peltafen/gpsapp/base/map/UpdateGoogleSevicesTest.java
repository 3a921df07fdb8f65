package com.peltafen.gpsapp.base.map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltafen.gpsapp.PlayServicesOnDevice;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.gpslibs.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Google Play services check that the splash screen waits behind
 * (BaseActivity.isUpdateGoogleSevices): without them it fails and the update prompt shows; with
 * them it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGoogleSevicesTest {

    @Test
    public void withoutPlayServicesTheCheckFailsAndPromptsTheUpdate() {
        BaseActivity activity = Robolectric.buildActivity(MainActivity.class).get();

        assertFalse(activity.isUpdateGoogleSevices());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withPlayServicesTheCheckPasses() {
        PlayServicesOnDevice.install();
        BaseActivity activity = Robolectric.buildActivity(MainActivity.class).get();

        assertTrue(activity.isUpdateGoogleSevices());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
