/*
 * Sends a relogin message over a freshly reconnected TCP link, but only inside a 30 second window
 * that starts at construction or at the last reset. Each start() call first checks the window,
 * then the network, then reconnects and enqueues the prebuilt message. A call made after the
 * window has run out sends nothing and restarts the window instead. cancel() also restarts it.
 */
package com.peltafen.gpsapp.gpslibs;

import android.os.SystemClock;

import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.send.ReloginMessage;
import com.peltafen.gpsapp.utils.LogFile;

/**
 * Xử lý relogin
 */
public class ProcessRelogin {

    /**
     * Thời gian relogin khi không nhận được gói tin AckRelogin từ server
     * 30s
     */
    private final static int TIME_RETRY_RELOGIN = 30 * 1000;

    private final static int TIMEOUT_RETRY_RELOGIN = 5000;
    private MainActivity main;
    private long time;

    /**
     * Bản tin đăng nhập
     */
    private BAMessage bMessage;

    public ProcessRelogin(final MainActivity main) {
        this.main = main;
        // The message is built once from the login user at construction, so every start() enqueues
        // the same message object.
        bMessage = new ReloginMessage(this.main.getLoginUser());
        time = SystemClock.elapsedRealtime();
    }

    public void start() {
        try {
            // Example: time is set at 0 s, and a call at 31 s sends nothing but resets time to 31
            // s. Calls up to 61 s then reconnect and send again.
            if (SystemClock.elapsedRealtime() - time > TIME_RETRY_RELOGIN) {
                connectedFailServer();
                return;
            }
            if (!main.isEnableNetwork()) {
                return;
            }
            NetAddress netAddress = Configuration.getTcpNetAddress();
            boolean connected = TCPManager.reconnect(netAddress.getIpAddress(), netAddress.getPort());
            if (connected) {
                TCPManager.getInstance().enqueue(bMessage);
            }
        } catch (Exception ex) {
            // Failures in the config lookup, reconnect or enqueue are only logged, so start()
            // never throws to its caller.
            LogFile.e("", ex);
        }
    }

    private void connectedFailServer() {
        cancel();
    }

    public void cancel() {
        time = SystemClock.elapsedRealtime();
    }
}
