/*
 * Calls the listener methods of PushMessageToView directly on an uncreated MainActivity holding an
 * empty user. The first test checks that a CONNECTING state reported while no network is active
 * does not stop the next CONNECTING from queueing a login. The second checks that a timed-out
 * request reported with no screen shown returns without throwing.
 */
package com.peltafen.gpsapp.gpslibs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.send.LoginMessage;
import com.peltafen.gpsapp.sql.bo.GetLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.InetAddress;
import java.net.ServerSocket;

/** What the TCP session's listener does on a new connection and on a request that timed out. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageToViewTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).get();
        main.mUser = new GetLogin();
    }

    @Test
    public void aFirstConnectionThatSentNoLoginLogsInAtTheNext() throws Exception {
        PushMessageToView push = new PushMessageToView(main);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is saved so it can be put back after the first call is made
        // with none.
        NetworkInfo up = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        push.onConnectionState(NetworkInfo.State.CONNECTING, null);
        network.setActiveNetworkInfo(up);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The TCP address is set to a port that is listening on loopback before the second
            // call.
            Configuration.setTcpNetAddress(new NetAddress("127.0.0.1", server.getLocalPort()));
            push.onConnectionState(NetworkInfo.State.CONNECTING, null);
            // dequeue takes the head of the queue, so the login has to be the first message
            // queued.
            assertTrue(TCPManager.getInstance().dequeue() instanceof LoginMessage);
        } finally {
            TCPManager.getInstance().disconnect();
        }
    }

    @Test
    public void aHandledRequestTimingOutWithNoScreenShownIsDropped() {
        // There is no assertion: the test passes when onHandleTimeout returns without throwing for
        // a message whose isHandleTimeout is true.
        new PushMessageToView(main).onHandleTimeout(new BAMessage() {
            @Override
            public boolean isHandleTimeout() {
                return true;
            }
        });
    }
}
