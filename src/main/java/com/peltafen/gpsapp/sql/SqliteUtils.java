/*
 * Helpers for stored values: map coordinates to and from "lat,lng" text, boxed primitives to
 * bytes, random key strings, and a reversible XOR encoding that wraps the data in random padding
 * plus the key offset.
 */
package com.peltafen.gpsapp.sql;

import com.peltafen.gpsapp.utils.BinaryUtils;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.security.SecureRandom;
import java.util.Random;

public class SqliteUtils
{


    public static String convertLocation2String(LatLng location)
    {
        // A null location is stored as an empty string, which convertStringToLocation reads back
        // as null.
        if (location == null) return "";
        return location.latitude + "," + location.longitude;
    }

    public static LatLng convertStringToLocation(String location)
    {
        try
        {
            // Malformed text, e.g. "12.5" with no comma, returns null instead of throwing.
            if (location == null || location.isEmpty()) return null;
            String arr[] = location.split(",");
            return new LatLng(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]));
        } catch (Exception e)
        {
            return null;
        }
    }

    public static byte[] convertObject2Bytes(Object val)
    {
        // Strings use the platform default charset, Integer and Long become 4 and 8 bytes through
        // BinaryUtils, byte arrays are returned unchanged, and any other type gives null.
        if (val instanceof Boolean) return new byte[]{(byte) (((boolean) val) ? 1 : 0)};
        if (val instanceof String) return ((String) val).getBytes();
        if (val instanceof Integer)
        {
            byte[] arr = new byte[4];
            BinaryUtils.putInt(arr, (int) val, 0);
            return arr;
        }
        if (val instanceof Long)
        {
            byte[] arr = new byte[8];
            BinaryUtils.putLong(arr, (long) val, 0);
            return arr;
        }
        if (val instanceof byte[]) return (byte[]) val;

        return null;

    }

    public static byte[] encode(byte[] arr, byte[] keys)
    {
        // start = rand(0, 127), 1 byte
        int start = createStartKey();
        // arr is XORed in place, so the caller's array changes; with start 3 and a 4-byte key,
        // byte 0 uses keys[3] and byte 1 uses keys[0], while a null or empty key leaves the data
        // plain.
        if (keys != null && keys.length != 0)
        {
            for (int i = 0, iLen = arr.length; i < iLen; i++)
            {
                arr[i] ^= keys[(i + start) % keys.length];
            }
        }

        // rand_array 5 byte
        ExtendedByteBuffer buffer = ExtendedByteBuffer.allocate(5 + arr.length + 1);
        byte[] randArr = createRamdomBytes();

        // Layout is 5 random bytes, the n data bytes, then start in the last byte, for n + 6 in
        // total.
        buffer.putBytes(randArr);
        buffer.putBytes(arr);
        buffer.putByte((byte) start);
        return buffer.getByteBuffer();
    }

    public static byte[] decode(byte[] arr, byte[] keys)
    {
        // skip the 5 random bytes, drop the trailing start byte
        ExtendedByteBuffer buffer = ExtendedByteBuffer.wrap(arr);
        buffer.moveTo(5);
        byte[] compressData = buffer.getBytes(arr.length - 6);

        //start index
        int start = arr[arr.length - 1];
        // start never exceeds 126, so reading it back as a signed byte stays non-negative and
        // selects the same key positions, undoing encode's XOR.
        if (keys != null && keys.length != 0)
        {
            for (int i = 0, iLen = compressData.length; i < iLen; i++)
            {
                compressData[i] = (byte) (compressData[i] ^ keys[(i + start) % keys.length]);
            }
        }
        return compressData;
    }

    private static byte[] createRamdomBytes()
    {
        byte[] bytes = new byte[4 + 1];
        Random rd = new SecureRandom();
        for (int i = 0, iLen = bytes.length; i < iLen; i++)
        {
            // nextInt(255) gives each padding byte a value from 0 to 254.
            bytes[i] = (byte) (rd.nextInt(255));
        }
        return bytes;
    }

    private static byte createStartKey()
    {
        Random rd = new SecureRandom();
        return (byte) rd.nextInt(Byte.MAX_VALUE);

    }

    public static String convertLatLng2String(LatLng latLng)
    {
        if (latLng == null) return "";
        return latLng.latitude + "," + latLng.longitude;
    }

    public static LatLng convertString2LatLng(String var)
    {
        if (var == null || var.isEmpty()) return null;
        try
        {
            String arr[] = var.split(",");
            return new LatLng(Double.valueOf(arr[0]), Double.valueOf(arr[1]));
        } catch (Exception e)
        {
            // Unlike convertStringToLocation, bad text here raises NumberFormatException, though
            // null or empty input still returns null.
            throw new NumberFormatException();
        }
    }

	/*
     * return 256 <= key.length <= 1024
	 */

    public static String createCryptKeys()
    {
        Random rd = new SecureRandom();
        int len = rd.nextInt(1024 - 256 + 1) + 256;
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
        {
            // Each character code lies between 48 and 127.
            sb.append((char) (rd.nextInt(80) + 48));
        }
        return sb.toString();
    }
}
