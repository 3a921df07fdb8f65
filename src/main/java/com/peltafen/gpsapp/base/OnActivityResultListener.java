/*
 * Callback that receives an activity result's request code, result code and Intent.
 */
package com.peltafen.gpsapp.base;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
