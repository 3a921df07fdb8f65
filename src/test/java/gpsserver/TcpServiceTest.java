/*
 * Starts GpsServer and talks to its TCP port over real sockets. login sends the app's packetized
 * LoginMessage for the demo account under a given device key. frames collects bytes until enough
 * whole, checksum-valid frames can be split out. The login acknowledgement is decoded with
 * tcpDecodeLogin, but later frames need tcpDecodeMsg and the session key from that
 * acknowledgement, so the ack has to be read first. A login from a second device key must end the
 * first session with a FORCE_LOGOUT frame.
 */
package gpsserver;

import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.TCPUtils;
import com.peltafen.gpsapp.protocol.tcp.recv.AckLoginMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.ForceLogoutMessage;
import com.peltafen.gpsapp.protocol.tcp.recv.VehicleOnlineMessage;
import com.peltafen.gpsapp.protocol.tcp.send.LoginMessage;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ByteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's TCP sessions, spoken to with the app's own LoginMessage frame and read the way
 * AbstractProcessedMessage reads frames (split, unpacketize, decipher, ByteUtils).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the server needs none of the app's start-up
public class TcpServiceTest {

    private GpsServer server;

    @Before
    public void setUp() throws Exception {
        server = new GpsServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static Socket login(String deviceKey) throws Exception {
        GetLogin user = new GetLogin();
        user.userName = "demo";
        user.password = "demo123";
        user.deviceKey = deviceKey;
        Socket socket = new Socket("gps.example", GpsServer.TCP_PORT);
        // A read that gets no data for 5 s throws instead of blocking the test forever.
        socket.setSoTimeout(5000);
        socket.getOutputStream().write(new LoginMessage(83, user).packetize());
        return socket;
    }

    /** Reads until count whole frames have arrived or the server closes the connection. */
    private static List<BAMessage> frames(Socket socket, int count) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            // The whole buffer is split again on every pass, so the list always holds every
            // complete frame received so far, in order.
            List<BAMessage> frames = new ArrayList<>();
            for (byte[] chunk : BAMessage.split(bytes.toByteArray())) {
                try {
                    BAMessage message = new BAMessage().unpacketize(chunk);
                    // Frames whose checksum does not match are left out.
                    if (message.isChecksum) {
                        frames.add(message);
                    }
                } catch (RuntimeException incomplete) {
                    // the rest of this frame is still on its way
                }
            }
            // Asking for Integer.MAX_VALUE frames never stops here, so the loop then runs until
            // the server closes the connection.
            if (frames.size() >= count) {
                return frames;
            }
            int n = socket.getInputStream().read(buffer);
            // -1 means the server closed the stream; the frames gathered so far are returned.
            if (n < 0) {
                return frames;
            }
            bytes.write(buffer, 0, n);
        }
    }

    private static AckLoginMessage ack(BAMessage message) {
        // Checks the frame type before decoding, so a frame of another type fails here.
        assertEquals(BAMessageType.ACK_LOGIN, BAMessageType.getMessageType(message.messageID));
        return ByteUtils.deserializeClass(AckLoginMessage.class, TCPUtils.tcpDecodeLogin(message.messageCode, message.data));
    }

    @Test
    public void loginGetsAnAckAndVehiclePushesTheAppDecodes() throws Exception {
        try (Socket socket = login("device-1")) {
            List<BAMessage> frames = frames(socket, 2);
            AckLoginMessage ack = ack(frames.get(0));
            assertTrue(ack.loginStatus);
            assertEquals("U1001", ack.userId);
            assertFalse(ack.sessionKey.isEmpty());

            // SharedCache.getSessionKey gives the key's bytes
            byte[] key = ack.sessionKey.getBytes(StandardCharsets.UTF_8);
            BAMessage push = frames.get(1);
            assertEquals(BAMessageType.VEHICLE_ONLINE, BAMessageType.getMessageType(push.messageID));
            VehicleOnlineMessage vehicle = ByteUtils.deserializeClass(VehicleOnlineMessage.class,
                    TCPUtils.tcpDecodeMsg(push.messageCode, push.data, key));
            assertEquals("51C-123.45", vehicle.plate);
        }
    }

    @Test
    public void loginOnAnotherDeviceForcesTheOlderSessionOut() throws Exception {
        try (Socket first = login("device-1")) {
            // The first session's key is kept because the force-logout frame sent later on this
            // socket is decoded with it.
            byte[] key = ack(frames(first, 1).get(0)).sessionKey.getBytes(StandardCharsets.UTF_8);
            try (Socket second = login("device-2")) {
                // The second session only needs a successful ack; try-with-resources closes its
                // socket straight after.
                assertTrue(ack(frames(second, 1).get(0)).loginStatus);
            }
            // Reads the first socket until the server closes it; the logout frame is expected to
            // be the last one.
            List<BAMessage> rest = frames(first, Integer.MAX_VALUE);
            BAMessage last = rest.get(rest.size() - 1);
            assertEquals(BAMessageType.FORCE_LOGOUT, BAMessageType.getMessageType(last.messageID));
            ForceLogoutMessage logout = ByteUtils.deserializeClass(ForceLogoutMessage.class,
                    TCPUtils.tcpDecodeMsg(last.messageCode, last.data, key));
            assertFalse(logout.msg.isEmpty());
        }
    }
}
