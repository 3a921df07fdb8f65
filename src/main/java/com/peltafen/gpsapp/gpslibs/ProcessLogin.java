/*
 * Builds one login message when it is created, using the app's version code and the logged-in user
 * after copying in the current Firebase token. Each call to start() reconnects TCP and enqueues
 * that same message, and sets MainActivity.isRelogin when the reconnect succeeds. Attempts are
 * limited by a 30-second window that starts at construction or at the last cancel(). Once the
 * window has passed, start() only resets it and returns. When the network is off, start() does
 * nothing.
 */
package com.peltafen.gpsapp.gpslibs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.peltafen.gpsapp.base.Session;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.send.LoginMessage;
import com.peltafen.gpsapp.utils.LogFile;

public class ProcessLogin {

    /**
     * timeout retry login in case session timeout/login failed
     */
    private final static int TIME_RETRY_LOGIN = 30 * 1000;
    private final static int TIMEOUT_RETRY_LOGIN = 5 * 1000;
    /**
     * elapsedRealtime at construction or at the last cancel(). This clock is monotonic, so changes
     * to the device clock do not affect the window.
     */
    private long time;
    private BAMessage bMessage;
    private MainActivity main;

    public ProcessLogin(MainActivity main) {
        this.main = main;
        // The token is stored on the user before LoginMessage is built from that user.
        this.main.getLoginUser().tokenID = Session.get().getTokenKeyFireBase();
        bMessage = new LoginMessage(getCurrentCodeVersion(), this.main.getLoginUser());

        time = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the installed versionCode, or 1 if the package info cannot be found.
     */
    private int getCurrentCodeVersion() {
        int codeVersion = 1;
        try {
            PackageInfo info = this.main.getPackageManager().getPackageInfo(
                    this.main.getPackageName(), 0);
            codeVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            codeVersion = 1;
        }

        return codeVersion;
    }

    public void start() {
        try {
            // The window check comes before the network check. For example, a start() 31,000 ms
            // after construction exceeds 30,000, so that call only resets the window. At exactly
            // 30,000 ms it still tries to connect.
            if (SystemClock.elapsedRealtime() - time > TIME_RETRY_LOGIN) {
                connectedFailServer();
                return;
            }
            if (!main.isEnableNetwork()) {
                return;
            }
            main.dismissDialog();

            NetAddress netAddress = Configuration.getTcpNetAddress();
            // The message is enqueued only when the reconnect reports success. On failure nothing
            // changes, and a later start() tries again within the window.
            if (TCPManager.reconnect(netAddress.getIpAddress(), netAddress.getPort())) {
                TCPManager.getInstance().enqueue(bMessage);
                main.isRelogin = true;
            }

        } catch (Exception e) {
            // Errors are logged and swallowed, so callers never see an exception from start().
            LogFile.e("", e);
        }
    }

    /**
     * Calls cancel so the next start() begins a fresh 30-second window.
     */
    private void connectedFailServer() {
        cancel();
        Runnable run = new Runnable() {
            @Override
            public void run() {
            }

        };
        main.runOnUiThread(run);
    }

    /**
     * Only restarts the retry window; it does not stop a connection that is already being made.
     */
    public void cancel() {
        time = SystemClock.elapsedRealtime();
    }

}
