/*
 * Callback with no arguments and no result, for handling back presses.
 */
package com.peltafen.gpsapp.base;

public interface OnBackPressedListener {
    void onBackPressed();
}
