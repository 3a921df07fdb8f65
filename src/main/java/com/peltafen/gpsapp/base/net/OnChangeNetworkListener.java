/*
 * Receives CONNECTED or DISCONNECTED from the network receiver each time its tracked state flips.
 */
package com.peltafen.gpsapp.base.net;

import android.net.NetworkInfo;

public interface OnChangeNetworkListener {
    void onChangeNetwork(NetworkInfo.State type);
}
