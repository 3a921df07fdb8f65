/*
 * Runs a login end to end over a loopback socket. A Firebase token is fetched and stored in
 * Session, ProcessLogin queues its message for a MainActivity holding a user, and the test sends
 * the queued message itself. It then reads the frame on the server side, unpacks it and walks the
 * LOGIN payload field by field to reach the token. The TCPManager singleton is disconnected in the
 * finally block whether the test passes or fails.
 */
package com.peltafen.gpsapp.gpslibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peltafen.gpsapp.base.Session;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.protocol.tcp.TCPManager;
import com.peltafen.gpsapp.protocol.tcp.TCPUtils;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The TCP LOGIN message that ProcessLogin sends carries the Firebase token of the login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessLoginTest {

    /** Frame bytes before the payload: header, message code, time, type, payload length. */
    private static final int FRAME_HEAD = 5 + 4 + 8 + 2 + 4;

    @Test
    public void loginMessageCarriesTheFirebaseToken() throws Exception {
        // The token is stored as GetLoginFragment.onComplete stores it.
        final String[] token = new String[1];
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            token[0] = task.getResult().getToken();
            Session.get().setTokenKeyFireBase(token[0]);
        });
        // Idling the main looper runs the completion listener, so the token is in Session before
        // ProcessLogin is built.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(token[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        main.mUser = new GetLogin();
        main.mUser.userName = "driver01";
        main.mUser.password = "secret";

        // Port 0 picks a free port, bound to loopback with a backlog of one; the five-second
        // timeout makes accept throw instead of hanging if nothing connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            Configuration.setTcpNetAddress(new NetAddress("127.0.0.1", server.getLocalPort()));

            new ProcessLogin(main).start();
            // What RecvQThread does with the queued message.
            TCPManager.getInstance().sendMessage(TCPManager.getInstance().dequeue());

            try (Socket peer = server.accept()) {
                DataInputStream in = new DataInputStream(peer.getInputStream());
                byte[] head = new byte[FRAME_HEAD];
                in.readFully(head);
                // The last 4 of the 23 head bytes hold the payload length, read big-endian because
                // that is the ByteBuffer default.
                int length = ByteBuffer.wrap(head, FRAME_HEAD - 4, 4).getInt();
                // The frame is the head, the payload and one byte more; a 40-byte payload gives a
                // 64-byte frame with 41 bytes read after the head.
                byte[] frame = Arrays.copyOf(head, FRAME_HEAD + length + 1);
                in.readFully(frame, FRAME_HEAD, length + 1);

                BAMessage received = new BAMessage().unpacketize(frame);
                assertEquals(BAMessageType.LOGIN.getId(), received.messageID);
                // The LOGIN payload read as the server reads it: version, user name, password,
                // system key, device key, OS type, token.
                ExtendedByteBuffer payload = ExtendedByteBuffer.wrap(
                        TCPUtils.tcpDecodeLogin(received.messageCode, received.data));
                // The fields before the token are read only to move the position forward, so their
                // types must match the layout or the token is read from the wrong offset.
                payload.getInt();
                assertEquals("driver01", payload.getShortString());
                payload.getShortString();
                payload.getByte();
                payload.getShortString();
                payload.getByte();
                assertEquals(token[0], payload.getShortString());
            }
        } finally {
            TCPManager.getInstance().disconnect();
        }
    }
}
