package com.peltafen.gpsapp.utils;

/**
 * Numbers in byte arrays, little-endian (the first byte is the least significant). This keeps the
 * TCP cipher symmetric: TCPUtils takes the key bytes of a received message code in this order.
 */
public class BinaryUtils {

    public static int getInt(byte[] src, int offset) {
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (src[offset + i] & 0xFF);
        }
        return value;
    }

    public static void putInt(byte[] dst, int value, int offset) {
        for (int i = 0; i < 4; i++) {
            dst[offset + i] = (byte) (value >> 8 * i);
        }
    }

    public static void putLong(byte[] dst, long value, int offset) {
        for (int i = 0; i < 8; i++) {
            dst[offset + i] = (byte) (value >> 8 * i);
        }
    }
}
