/*
 * Checks ByteUtils's annotation-driven binary format against byte layouts written by hand. A login
 * request is serialized and compared byte for byte, and an alert and a small Box/Item pair are
 * written and read back. A login reply is built with ExtendedByteBuffer in the order
 * GetLoginHandlerV4 reads it and fed to postExecute, whose listener hands the parsed model back
 * through parse. Everything runs under Robolectric with a bare Application.
 */
package com.peltafen.gpsapp.utils;

import android.renderscript.Element;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandler;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandlerV4;
import com.peltafen.gpsapp.protocol.tcp.recv.AlertMessage;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The wire encoding as the server writes it, read by the app's ByteUtils and the login parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WireEncodingTest {

    @Test
    public void requestIsSerializedInFieldOrderBigEndian() {
        // The request model is an inner class and needs a handler instance; the null listener is
        // never called, because only serialization is used.
        GetLoginHandlerV4.GetLoginRequestModel request = new GetLoginHandlerV4(null).new GetLoginRequestModel();
        request.buildVersion = 57;
        request.userName = "demo";
        request.password = "secret";
        request.systemKey = 1;
        request.osType = 2;
        request.versionRelease = "14";
        request.deviceName = null;

        // Fields are laid out in index order. buildVersion is a 4-byte big-endian int (0,0,0,57),
        // and each string is a 2-byte length and then its bytes (0,4,"demo"). systemKey is a
        // single byte (1) and osType is an int (0,0,0,2). The null deviceName costs only a zero
        // length (0,0).
        byte[] expected = {0, 0, 0, 57, 0, 4, 'd', 'e', 'm', 'o', 0, 6, 's', 'e', 'c', 'r', 'e', 't',
                1, 0, 0, 0, 0, 2, 0, 2, '1', '4', 0, 0};
        assertArrayEquals(expected, ByteUtils.serialize(request));
    }

    @Test
    public void objectRoundTripKeepsTextAndRoundsCoordinates() {
        AlertMessage alert = new AlertMessage();
        alert.warningType = 7;
        // 2^40 needs more than 32 bits, so the long field must come back whole.
        alert.vehicleId = 1L << 40;
        alert.vehiclePlate = "51F-999.99";
        alert.timeStart = 1700025200L;
        alert.location = new LatLng(-33.8688197, 151.2092955);
        // Non-ASCII text checks that multi-byte characters survive the length-prefixed string
        // encoding.
        alert.warningContent = "Quá tốc độ";
        alert.vehicleNo = null;

        AlertMessage read = ByteUtils.deserializeClass(AlertMessage.class, ByteUtils.serialize(alert));

        assertEquals(1L << 40, read.vehicleId);
        assertEquals("51F-999.99", read.vehiclePlate);
        // Coordinates come back rounded to six decimals: -33.8688197 gives -33.868820 and
        // 151.2092955 gives 151.209296. Truncation would give ...819 and ...295, which the 1e-9
        // tolerance rejects.
        assertEquals(-33.868820, read.location.latitude, 1e-9);
        assertEquals(151.209296, read.location.longitude, 1e-9);
        assertEquals("Quá tốc độ", read.warningContent);
        // A null string is written as length zero and so reads back as "", not null.
        assertEquals("", read.vehicleNo);
    }

    @Test
    public void loginReplyWrittenAsServerIsParsed() {
        GetLoginHandler.GetLoginReponseModel model = parse(loginReply().getByteBuffer());

        assertEquals(1, model.status);
        assertEquals("Công ty Vận tải", model.fullName);
        assertEquals(2, model.permissions.size());
        assertEquals(6, model.permissions.get(0).permissionID);
        // The -1 written by loginReply shows that a negative int survives.
        assertEquals(-1, model.xnCode);
        VehicleOnline vehicle = model.vehicles.get(0);
        assertEquals(5001L, vehicle.vehicleId);
        assertEquals("29A-123.45", vehicle.plate);
        assertEquals(21.028512, vehicle.currentLocation.latitude, 1e-9);
        assertEquals("Nguyễn Văn A", vehicle.driverName);
        // driverPhone was written as a null string and arrives empty.
        assertEquals("", vehicle.driverPhone);
        assertEquals(1700000000L, vehicle.vehicleTime);
        assertEquals(2, vehicle.messageId);
        assertEquals("phí", vehicle.messageFee);
        assertEquals(80, model.companyConfigs.defaultMaxVelocityOrange);
        assertEquals(15, model.companyConfigs.periodGetFeeStatus);
        assertEquals(1, model.lockedVehicles.get(0).lockStatus);
        assertEquals("nợ phí", model.lockedVehicles.get(0).reasonLocked);
        assertTrue(model.isValidatePhone);
    }

    @Test(expected = BufferUnderflowException.class)
    public void truncatedReplyFails() {
        // Dropping the last byte removes the isValidatePhone flag, so the reader runs out of data
        // and throws instead of returning a partial model.
        byte[] reply = loginReply().getByteBuffer();
        byte[] truncated = new byte[reply.length - 1];
        System.arraycopy(reply, 0, truncated, 0, truncated.length);
        parse(truncated);
    }

    @Test
    public void aListOf200ItemsCountedInOneByteReadsBackWhole() {
        Box box = new Box();
        // 200 is above 127, so a count read as a signed byte would come back as -56. The
        // UNSIGNED_8 count must give 200.
        box.items = new ArrayList<>(Collections.nCopies(200, new Item()));
        assertEquals(200, ByteUtils.deserializeClass(Box.class, ByteUtils.serialize(box)).items.size());
    }

    @Test
    public void aNullNestedObjectKeepsTheFieldsAfterItInPlace() {
        // nested stays null; the reader must still find the int that follows it at its place.
        Box box = new Box();
        box.after = 7;
        assertEquals(7, ByteUtils.deserializeClass(Box.class, ByteUtils.serialize(box)).after);
    }

    public static class Item {
        @PropertyIndex(index = 0)
        public int value;
    }

    public static class Box {
        /**
         * sizeList makes the list's element count a single byte.
         */
        @PropertyIndex(index = 0, sizeList = Element.DataType.UNSIGNED_8)
        public List<Item> items;
        @PropertyIndex(index = 1)
        public Item nested;
        @PropertyIndex(index = 2)
        public int after;
    }

    private static GetLoginHandler.GetLoginReponseModel parse(byte[] reply) {
        // A one-element array lets the anonymous listener hand out its result. This only works if
        // postExecute calls updateResult before it returns, because result[0] is read straight
        // after.
        final Object[] result = new Object[1];
        new GetLoginHandlerV4(new OnReponseListener() {
            @Override
            public <T> void updateResult(int requestcode, T obj) {
                result[0] = obj;
            }
        }).postExecute(reply);
        return (GetLoginHandler.GetLoginReponseModel) result[0];
    }

    private static ExtendedByteBuffer loginReply() {
        // Writes the reply field by field in the order the V4 parser reads it; the values asserted
        // in loginReplyWrittenAsServerIsParsed can be found here.
        ExtendedByteBuffer b = ExtendedByteBuffer.allocate();
        // Status byte 1, which the parser exposes as model.status.
        b.putByte((byte) 1);
        b.putInt(12);
        b.putInt(3);
        b.putShortString("Công ty Vận tải");
        // Permission count as a short, followed by one int per permission; the first, 6, is
        // asserted as permissionID.
        b.putShort((short) 2);
        b.putInt(6);
        b.putInt(9);
        b.putShortString("u-77");
        b.putInt(1);
        // Read back as xnCode.
        b.putInt(-1);
        // one vehicle
        b.putShort((short) 1);
        b.putLong(5001L);
        b.putShortString("29A-123.45");
        // 21.0285117 rounds to the 21.028512 asserted for the current location.
        b.putLatLng(new LatLng(21.0285117, 105.8048));
        b.putInt(0x408);
        b.putInt(62);
        b.putShortString("Nguyễn Văn A");
        // A null string goes out as length zero and is parsed as "".
        b.putShortString(null);
        b.putInt(270);
        b.putLong(1699999990L);
        // The second of the two longs is the one asserted as vehicleTime.
        b.putLong(1700000000L);
        b.putInt(1);
        b.putShortString("XE-01");
        // Read back as messageId 2.
        b.putByte((byte) 2);
        b.putShortString("");
        b.putLong(0L);
        b.putLong(1710000000L);
        // messageFee, which closes the vehicle record.
        b.putShortString("phí");
        // company config
        b.putShortString("http://camera.example");
        for (int i = 0; i < 3; i++) {
            b.putByte((byte) 1);
        }
        // Eight ints; the seventh, 80, is the one read as defaultMaxVelocityOrange.
        for (int value : new int[]{5, 5, 150, 0, 10, 40, 80, 100}) {
            b.putInt(value);
        }
        for (int i = 0; i < 7; i++) {
            b.putByte((byte) 0);
        }
        b.putInt(30);
        b.putByte((byte) 0);
        b.putByte((byte) 0);
        // Read back as periodGetFeeStatus.
        b.putInt(15);
        // one locked vehicle
        b.putShort((short) 1);
        b.putLong(5001L);
        b.putShortString("29A-123.45");
        b.putInt(1);
        b.putShortString("nợ phí");
        // isValidatePhone as a byte, 1 for true; truncatedReplyFails removes exactly this byte.
        b.putByte((byte) 1);
        return b;
    }
}
