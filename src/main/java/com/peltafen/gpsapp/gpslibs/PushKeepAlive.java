/*
 * Drives TCP keep-alive from repeated onKeepAlive ticks and signals a relogin by throwing. Each
 * tick advances a ping counter, and once the counter reaches PING_DELAY the class checks how long
 * it has been since a message was received and then sends a ping. An exception is thrown when a
 * relogin has been forced or when the receive counter reaches 30 s. The receive counter is shared
 * with the message handler, which resets it through resetUpdateStatusTime.
 */
package com.peltafen.gpsapp.gpslibs;

import com.peltafen.gpsapp.protocol.tcp.IKeepAliveTcp;
import com.peltafen.gpsapp.protocol.tcp.TCPConstant;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.send.PingMessage;

import java.util.concurrent.TimeoutException;

/**
 * Nhịp tim (KeepAlive)
 * <p/>
 */
public class PushKeepAlive implements IKeepAliveTcp {

    /**
     * Thời gian relogin khi không nhận được gói tin AckReLoginUpdateStatus từ server
     * 30s
     */
    public static final int TIME_RELOGIN_WHEN_NOT_KEEP_ALIVE = 30 * 1000;
    /**
     * This counter grows by TIME_LOOP_WAITING_DATA per tick. The tick on which it has reached
     * PING_DELAY pings and resets it instead of adding, so one extra tick passes between pings.
     */
    private int timeSincePing = 0;
    /**
     * This counter grows by PING_DELAY once per ping check, not by measured time, and
     * resetUpdateStatusTime sets it back to 0.
     */
    private int timeSinceReceived;
    private boolean isForceRelogin = false;

    private PingMessage pingMessage = new PingMessage();

    public PushKeepAlive(MainActivity main) {

    }

    @Override
    public void onKeepAlive() throws Exception {
        // Yêu câu relogin
        if (isForceRelogin) {
            // The flag is cleared before throwing, so one request produces exactly one exception.
            isForceRelogin = false;
            throw new IllegalStateException("Yêu cầu relogin");
        }
        // Gửi ping lên sever sau 5s
        if (timeSincePing >= TCPConstant.PING_DELAY) {
            timeSincePing = 0;
            processKeepAlive();
        } else {
            timeSincePing += TCPConstant.TIME_LOOP_WAITING_DATA;
        }
    }

    public void setForceRelogin(boolean forceRelogin) {
        isForceRelogin = forceRelogin;
    }

    public void resetUpdateStatusTime() {
        timeSinceReceived = 0;
    }

    /**
     * Duy trì kết nối, resend liên tục
     *
     * @throws Exception
     */
    private void processKeepAlive() throws Exception {
        checkLongRecivedMessage();
        sentPing();
    }

    public void checkLongRecivedMessage() throws TimeoutException {
        // Example, if PING_DELAY were 5000: the counter goes from 0 up to 30000 over six checks,
        // and the seventh check throws.
        if (timeSinceReceived >= TIME_RELOGIN_WHEN_NOT_KEEP_ALIVE) {
            timeSinceReceived = 0;
            // Because this throw happens before sentPing in processKeepAlive, no ping is sent on
            // that tick.
            throw new TimeoutException("Yêu cầu relogin");
        } else {
            timeSinceReceived += TCPConstant.PING_DELAY;
        }
    }

    private void sentPing() throws Exception {
        TCPManager.getInstance().sendMessage(pingMessage);
    }
}
