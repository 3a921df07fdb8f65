package com.peltafen.gpsapp.gpslibs.help;

import com.facebook.react.ReactActivity;

/**
 * Helps activity.
 */
public class HelpsActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the component name registered on the JavaScript side, or nothing renders.
    return "GPSmobileHelp";
  }
}
