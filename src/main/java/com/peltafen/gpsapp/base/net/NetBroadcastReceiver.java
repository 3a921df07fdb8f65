/*
 * Tracks whether the device has network connectivity and tells one optional listener each time
 * that state flips between connected and disconnected. bind registers this receiver. On Lollipop
 * and above it listens for its own private action and also registers a NetworkCallback whose
 * onAvailable and onLost rebroadcast that action; older versions listen for the system
 * connectivity broadcast. onReceive compares the new state with the static isConnected flag and
 * notifies only on a change, so repeated broadcasts of the same state are dropped. unBind, with
 * the same context, undoes both registrations and drops the listener.
 */
package com.peltafen.gpsapp.base.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public class NetBroadcastReceiver extends BroadcastReceiver {
    private boolean isChangeNetType;
    private OnChangeNetworkListener mListener;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Private action used only to route NetworkCallback events back into onReceive through the
     * receiver registered in bind.
     */
    private static final String CONNECTIVITY_ACTION_LOLLIPOP = "com.peltafen.staxi.CONNECTIVITY_ACTION_LOLLIPOP";
    /**
     * Static, so the last known state is shared by every instance and survives unBind; it starts
     * false, so the first broadcast that finds a connection reports CONNECTED.
     */
    private static boolean isConnected;

    /**
     * Each call should be matched by one unBind with the same context, which removes the receiver
     * and the callback created here.
     */
    public void bind(final Context context) {
        if (isLollipop()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_ACTION_LOLLIPOP);
            // The receiver is registered before the callback, so a rebroadcast sent from
            // onAvailable right after callback registration already has a receiver.
            context.registerReceiver(this, filter);
            registerConnectivityActionLollipop(context);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        }
    }

    public void unBind(final Context context) {
        // unregisterReceiver throws IllegalArgumentException if this receiver was never registered
        // on the context.
        context.unregisterReceiver(this);
        // Only set on Lollipop and above, so older versions skip callback removal.
        if (mNetworkCallback != null) {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
        removeOnChangeNetworkListener();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // On this path the intent's extras are not read; the state comes from the active
        // NetworkInfo, so losing one network while another stays active keeps isConnected true and
        // reports nothing.
        if (isLollipop()) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
            // Example: isConnected is false and the active network is connecting, so CONNECTED is
            // sent and the flag set; a second broadcast in the same state matches neither branch
            // and is ignored.
            if (!isConnected && mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
                changeNetwork(NetworkInfo.State.CONNECTED);
                isConnected = true;
            } else if (isConnected && (mNetworkInfo == null || !mNetworkInfo.isConnectedOrConnecting())) {
                isConnected = false;
                changeNetwork(NetworkInfo.State.DISCONNECTED);
            }

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
            // EXTRA_NO_CONNECTIVITY true means no network at all; a missing extra reads as false,
            // so it counts as connected.
            if (isConnected && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                isConnected = false;
                changeNetwork(NetworkInfo.State.DISCONNECTED);
            } else if (!isConnected && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                isConnected = true;
                changeNetwork(NetworkInfo.State.CONNECTED);
            }
        }
    }

    /**
     * Forwards network callbacks as a broadcast on Lollipop and above
     */
    @SuppressLint("NewApi")
    private void registerConnectivityActionLollipop(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An empty NetworkRequest matches any network. The callback is stored in mNetworkCallback
        // within the same expression so unBind can unregister it.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), mNetworkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                // onReceive does not read this extra on Lollipop and above; the broadcast only
                // triggers a fresh check of the active network.
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
                context.sendBroadcast(intent);
            }

            @Override
            public void onLost(Network network) {
                Intent intent = new Intent(CONNECTIVITY_ACTION_LOLLIPOP);
                intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                context.sendBroadcast(intent);
            }
        });
    }

    public void setOnChangeNetworkListener(OnChangeNetworkListener listener) {
        mListener = listener;
    }

    public boolean hasOnChangeNetworkListener() {
        return mListener != null;
    }

    public void removeOnChangeNetworkListener() {
        mListener = null;
    }

    /**
     * With no listener set, state changes still update isConnected but nobody is notified.
     */
    private void changeNetwork(NetworkInfo.State type) {
        if (mListener != null) {
            mListener.onChangeNetwork(type);
        }
    }

    public boolean isChangeNetType() {
        return isChangeNetType;
    }

    /**
     * True from API level 21 upward.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isConnected() {
        return isConnected;
    }
}
