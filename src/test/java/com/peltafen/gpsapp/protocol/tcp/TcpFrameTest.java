/*
 * Builds login, logout and ping frames with the send message classes, parses them back with
 * BAMessage.unpacketize and deciphers the payload with TCPUtils. The login payload is deciphered
 * with a key from the message code alone. The logout payload needs the session key stored in
 * SharedCache. The login payload's field order is checked by reading it in sequence until the
 * buffer is exhausted.
 */
package com.peltafen.gpsapp.protocol.tcp;

import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.protocol.tcp.send.LoginMessage;
import com.peltafen.gpsapp.protocol.tcp.send.LogoutMessage;
import com.peltafen.gpsapp.protocol.tcp.send.PingMessage;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Frames built by SendMessage, read back by BAMessage and deciphered by TCPUtils as the receiver
 * does: with the key of the message code alone, and with the stored session key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TcpFrameTest {

    @Before
    public void setUp() {
        // SharedCache is loaded from the application before any frame is built, since the session
        // key is read from it.
        SharedCache.loadSharedData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginFrameIsReadBackWithTheMessageCodeKey() throws Exception {
        GetLogin user = new GetLogin();
        user.userName = "demo";
        user.password = "secret";
        user.deviceKey = "a1b2c3";
        byte[] frame = new LoginMessage(57, user).packetize();

        BAMessage message = new BAMessage().unpacketize(frame);
        assertTrue(message.isChecksum);
        assertEquals(BAMessageType.LOGIN.getId(), message.messageID);
        // A frame is a 24-byte header plus the enciphered payload, so length counts only the data;
        // the ping test checks the empty case.
        assertEquals(frame.length - 24, message.length);
        // The time is in seconds and 25,200,000 ms (seven hours) ahead of the device clock; the
        // delta of 5 allows for the seconds between building and checking.
        assertEquals((System.currentTimeMillis() + 25200000L) / 1000, message.time, 5);

        ExtendedByteBuffer payload = ExtendedByteBuffer.wrap(TCPUtils.tcpDecodeLogin(message.messageCode, message.data));
        assertEquals(57, payload.getInt());
        assertEquals("demo", payload.getShortString());
        assertEquals("secret", payload.getShortString());
        assertEquals(1, payload.getByte());
        assertEquals("a1b2c3", payload.getShortString());
        assertEquals(2, payload.getByte());
        assertEquals("", payload.getShortString());
        // Nothing may follow the last string, so an added or missing field fails here.
        assertTrue(payload.isAfterLast());

        // Flipping the lowest bit of a byte near the end must make the checksum fail.
        frame[frame.length - 2] ^= 1;
        assertFalse(new BAMessage().unpacketize(frame).isChecksum);
    }

    @Test
    public void sessionFrameIsReadBackWithTheStoredSessionKey() throws Exception {
        // Stored before packetize, since the logout frame is enciphered with the session key found
        // at that moment.
        SharedCache.setSessionKey("3f9a6c1e0b7d4e2a9c8b7a6f5e4d3c2b");
        byte[] frame = new LogoutMessage("device-42").packetize();

        BAMessage message = new BAMessage().unpacketize(frame);
        assertTrue(message.isChecksum);
        assertEquals(BAMessageType.LOGOUT.getId(), message.messageID);
        byte[] plain = TCPUtils.tcpDecodeMsg(message.messageCode, message.data, SharedCache.getSessionKey());
        assertEquals("device-42", ExtendedByteBuffer.wrap(plain).getShortString());
    }

    @Test
    public void emptyPayloadNeedsNoSessionKey() throws Exception {
        byte[] frame = new PingMessage().packetize();

        // With no payload the frame is the bare header, and no session key has been set for it.
        assertEquals(24, frame.length);
        BAMessage message = new BAMessage().unpacketize(frame);
        assertTrue(message.isChecksum);
        assertEquals(0, message.length);
    }
}
