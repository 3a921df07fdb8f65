package com.peltafen.gpsapp.utils;

import com.google.android.gms.maps.model.LatLng;

import java.nio.BufferUnderflowException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Byte buffer of the wire encoding shared by HTTP and TCP. Writes append at the end and the buffer
 * grows as needed; reads start at position 0 and move forward. Numbers are big-endian; a string is
 * an unsigned 16-bit byte length then its UTF-8 bytes; a LatLng is two ints, degrees times 10^6.
 */
public class ExtendedByteBuffer {

    private static final int DEFAULT_CAPACITY = 64;
    private static final Charset CHARSET = Charset.forName("UTF-8");
    private static final double LATLNG_SCALE = 1e6;

    private byte[] buffer;
    // Number of bytes held, written or wrapped.
    private int limit;
    // Read position.
    private int position;

    private ExtendedByteBuffer(byte[] buffer, int limit) {
        this.buffer = buffer;
        this.limit = limit;
    }

    public static ExtendedByteBuffer allocate() {
        return allocate(DEFAULT_CAPACITY);
    }

    public static ExtendedByteBuffer allocate(int capacity) {
        return new ExtendedByteBuffer(new byte[capacity], 0);
    }

    /**
     * Reads the given array as it is, from position 0.
     */
    public static ExtendedByteBuffer wrap(byte[] data) {
        return new ExtendedByteBuffer(data, data.length);
    }

    //################################ WRITE ################################

    public void putByte(byte value) {
        ensureCapacity(1);
        buffer[limit++] = value;
    }

    public void putShort(short value) {
        ensureCapacity(2);
        buffer[limit++] = (byte) (value >> 8);
        buffer[limit++] = (byte) value;
    }

    public void putInt(int value) {
        ensureCapacity(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            buffer[limit++] = (byte) (value >> shift);
        }
    }

    public void putLong(long value) {
        ensureCapacity(8);
        for (int shift = 56; shift >= 0; shift -= 8) {
            buffer[limit++] = (byte) (value >> shift);
        }
    }

    public void putFloat(float value) {
        putInt(Float.floatToIntBits(value));
    }

    public void putDouble(double value) {
        putLong(Double.doubleToLongBits(value));
    }

    /**
     * Raw bytes with no length before them; null writes nothing.
     */
    public void putBytes(byte[] data) {
        if (data == null) {
            return;
        }
        ensureCapacity(data.length);
        System.arraycopy(data, 0, buffer, limit, data.length);
        limit += data.length;
    }

    /**
     * Unsigned 16-bit byte length, then the UTF-8 bytes. Null is written as the empty string.
     */
    public void putShortString(String value) {
        byte[] data = value == null ? new byte[0] : value.getBytes(CHARSET);
        putShort((short) data.length);
        putBytes(data);
    }

    public void putLatLng(LatLng latLng) {
        putInt((int) Math.round(latLng.latitude * LATLNG_SCALE));
        putInt((int) Math.round(latLng.longitude * LATLNG_SCALE));
    }

    public void putExtLatLng(ExtLatLng latLng) {
        putDouble(latLng.latitude);
        putDouble(latLng.longitude);
    }

    /**
     * Appends one byte: the sum of all bytes written so far, low 8 bits.
     */
    public void setCheckSum() {
        putByte((byte) sum(limit));
    }

    /**
     * Java bytes carry the same bits whether they are read as signed or unsigned, so nothing
     * changes here; the checksum already covers these bytes.
     */
    public void convertUnsignedBytes() {
    }

    /**
     * Exactly the bytes written or wrapped.
     */
    public byte[] getByteBuffer() {
        return Arrays.copyOf(buffer, limit);
    }

    //################################ READ ################################

    public byte getByte() {
        checkRemaining(1);
        return buffer[position++];
    }

    public boolean getBoolean() {
        return getByte() != 0;
    }

    public short getShort() {
        checkRemaining(2);
        int value = (buffer[position] & 0xFF) << 8 | (buffer[position + 1] & 0xFF);
        position += 2;
        return (short) value;
    }

    public int getInt() {
        checkRemaining(4);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | (buffer[position++] & 0xFF);
        }
        return value;
    }

    public long getLong() {
        checkRemaining(8);
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | (buffer[position++] & 0xFF);
        }
        return value;
    }

    public float getFloat() {
        return Float.intBitsToFloat(getInt());
    }

    public double getDouble() {
        return Double.longBitsToDouble(getLong());
    }

    public String getShortString() {
        int length = getShort() & 0xFFFF;
        return new String(getBytes(length), CHARSET);
    }

    public LatLng getLatLng() {
        double latitude = getInt() / LATLNG_SCALE;
        double longitude = getInt() / LATLNG_SCALE;
        return new LatLng(latitude, longitude);
    }

    public ExtLatLng getExtLatLng() {
        double latitude = getDouble();
        double longitude = getDouble();
        return new ExtLatLng(latitude, longitude);
    }

    /**
     * The next length bytes.
     */
    public byte[] getBytes(int length) {
        checkRemaining(length);
        byte[] data = Arrays.copyOfRange(buffer, position, position + length);
        position += length;
        return data;
    }

    /**
     * All bytes not read yet.
     */
    public byte[] getLastBytes() {
        return getBytes(limit - position);
    }

    public void moveTo(int position) {
        this.position = position;
    }

    public boolean isAfterLast() {
        return position >= limit;
    }

    /**
     * For a whole frame: its last byte equals the sum of all earlier bytes, low 8 bits.
     */
    public boolean isChecksum() {
        return limit > 0 && (buffer[limit - 1] & 0xFF) == sum(limit - 1);
    }

    private int sum(int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += buffer[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private void checkRemaining(int length) {
        if (length < 0 || limit - position < length) {
            throw new BufferUnderflowException();
        }
    }

    private void ensureCapacity(int length) {
        if (limit + length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, limit + length));
        }
    }
}
