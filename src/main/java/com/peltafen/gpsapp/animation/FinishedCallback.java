/*
 * Callback interface that animation helpers call once an animation has ended.
 */
package com.peltafen.gpsapp.animation;

public interface FinishedCallback {
    public void finish();
}
