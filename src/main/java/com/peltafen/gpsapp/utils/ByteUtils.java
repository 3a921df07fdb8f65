/*
 * Converts objects to and from a compact byte layout by reflection, driven by the PropertyIndex
 * annotation on their fields. The serialize methods walk the annotated fields in index order and
 * write each one to an ExtendedByteBuffer: primitives, strings, byte arrays and coordinates get
 * fixed writers, lists get a count prefix followed by their elements, and any other type is
 * flattened recursively. The deserialize methods create or take an instance and read the same
 * fields in the same order from the buffer. Both directions share one buffer position, so a nested
 * object or list element starts exactly where the previous field ended. Failures are logged and
 * turned into null results rather than thrown.
 */
package com.peltafen.gpsapp.utils;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ByteUtils {

    /**
     * Parse object thành mảng byte
     */
    public static <T> byte[] serialize(T object) {
        try {
            // The sorted order fixes the byte layout; deserialization calls the same sort, so both
            // sides agree only while the indexes stay unchanged.
            Field[] fields = sort(object.getClass());
            ExtendedByteBuffer buf = ExtendedByteBuffer.allocate();
            for (Field field : fields) {

                // Fields without PropertyIndex take no space in the output and are never read
                // back.
                PropertyIndex propertyIndex = field.getAnnotation(PropertyIndex.class);
                if (propertyIndex == null) {
                    continue;
                }

                // Needed so private fields can be read by reflection.
                field.setAccessible(true);

                serializeValueToField(field, field.get(object), buf);
            }

            return buf.getByteBuffer();
        } catch (Exception e) {
            // Any exception is logged and null is returned, so callers must check the result for
            // null rather than catch.
            LogFile.e("", e);
        }
        return null;
    }

    public static <T> void serialize(T object, ExtendedByteBuffer buf) {
        // Unlike the other overload, output is appended to the caller's buffer at its current
        // position, which is how nested objects share the parent's buffer.
        if (buf == null) {
            throw new IllegalArgumentException("Mảng byte khởi tạo bị null");
        }

        try {
            Field[] fields = sort(object.getClass());
            for (Field field : fields) {

                PropertyIndex propertyIndex = field.getAnnotation(PropertyIndex.class);
                if (propertyIndex == null) {
                    continue;
                }

                field.setAccessible(true);

                serializeValueToField(field, field.get(object), buf);
            }

        } catch (Exception e) {
            // The exception is swallowed, so the buffer may already hold some of this object's
            // fields.
            LogFile.e("", e);
        }
    }


    public static <T> void serializeValueToField(Field field, T value, ExtendedByteBuffer buf) throws Exception {
        Class<?> type = field.getType();
        // isAssignableFrom against a primitive class matches only that exact primitive, so
        // wrapper-typed fields such as Integer fall through to the nested-object branch.
        if (type.isAssignableFrom(boolean.class)) {
            // A boolean takes one byte: 1 for true, 0 for false.
            buf.putByte((byte) ((Boolean) value ? 1 : 0));
        } else if (type.isAssignableFrom(byte.class)) {
            buf.putByte((Byte) value);
        } else if (type.isAssignableFrom(short.class)) {
            buf.putShort((Short) value);
        } else if (type.isAssignableFrom(int.class)) {
            buf.putInt((Integer) value);
        } else if (type.isAssignableFrom(long.class)) {
            buf.putLong((Long) value);
        } else if (type.isAssignableFrom(float.class)) {
            buf.putFloat((Float) value);
        } else if (type.isAssignableFrom(double.class)) {
            buf.putDouble((Double) value);
        } else if (type.isAssignableFrom(String.class)) {
            buf.putShortString((String) value);
        } else if (type.isAssignableFrom(byte[].class)) {
            // The reading side takes this field back with getLastBytes.
            buf.putBytes((byte[]) value);
        } else if (type.isAssignableFrom(LatLng.class)) {
            buf.putLatLng((LatLng) value);
        } else if (type.isAssignableFrom(ExtLatLng.class)) {
            buf.putExtLatLng((ExtLatLng) value);
        } else if (type.isAssignableFrom(java.util.List.class)) {
            // sizeList decides how wide the element-count prefix is.
            PropertyIndex
                    propertyIndex = field.getAnnotation(PropertyIndex.class);
            List list = null;
            int lenListValue = 0;
            // A null list is written as count 0 with no elements, so it reads back as an empty
            // list, not null.
            if (value == null) {
                lenListValue = 0;
            } else {
                list = (List) value;
                lenListValue = list.size();
            }
            switch (propertyIndex.sizeList()) {
                case UNSIGNED_8:
                    // For example, 3 elements under UNSIGNED_8 give the single prefix byte 0x03.
                    buf.putByte((byte) lenListValue);
                    break;
                case UNSIGNED_16:
                    buf.putShort((short) lenListValue);
                    break;
                case UNSIGNED_32:
                    buf.putInt(lenListValue);
                    break;
                // Without a matching width the prefix is two bytes, like UNSIGNED_16.
                default:
                    buf.putShort((short) lenListValue);
                    break;
            }

            if (list != null && lenListValue > 0) {
                // Each element is serialized by its own annotated fields and the pieces are
                // concatenated with no per-element length, so the reader relies on each element
                // consuming exactly its own fields.
                ExtendedByteBuffer dataBuf = ExtendedByteBuffer.allocate();
                for (int i = 0; i < lenListValue; i++) {
                    byte[] bb = serialize(list.get(i));
                    dataBuf.putBytes(bb);
                }
                buf.putBytes(dataBuf.getByteBuffer());
            }

        } else {
            // A nested object is flattened inline, with no length or type marker. A null one is
            // written as a new instance of the field's type, so the fields after it keep their place.
            serialize(value != null ? value : type.newInstance(), buf);
        }
    }


    /**
     * Parse mảng byte thành đối tượng
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserializeObject(T object, byte[] data) {
        try {
            Field[] fields = sort(object.getClass());

            ExtendedByteBuffer dataExtBuf = ExtendedByteBuffer.wrap(data);
            for (Field field : fields) {
                PropertyIndex propertyIndex = field.getAnnotation(PropertyIndex.class);
                if (propertyIndex == null) {
                    continue;
                }
                // putValueToField advances the buffer, so this loop must visit fields in the same
                // order serialize wrote them.
                putValueToField(field, object, dataExtBuf);
            }

        } catch (Exception e) {
            LogFile.e("", e);
            // Null is returned on any failure even though the object may already be partly filled.
            return null;
        }

        return object;
    }

    /**
     * Works on a shared buffer; it is used for nested objects and list elements, so the position
     * after it returns is the start of the next field.
     */
    public static <T> T deserializeObject(T object, ExtendedByteBuffer dataExtBuf) {
        try {
            Field[] fields = sort(object.getClass());
            for (Field field : fields) {
                PropertyIndex propertyIndex = field.getAnnotation(PropertyIndex.class);
                if (propertyIndex == null) {
                    continue;
                }
                putValueToField(field, object, dataExtBuf);
            }

        } catch (Exception e) {
            LogFile.e("", e);
            return null;
        }

        return object;
    }

    /**
     * Set giá trị từ mảng byte vào đối tượng cần thiết
     */
    @SuppressWarnings("unchecked")
    public static <T> void putValueToField(Field field, T object,
                                           ExtendedByteBuffer dataExtBuf) throws Exception {
        // Once the data runs out, the remaining fields keep their current values, so data holding
        // fewer fields than the class still parses.
        if (dataExtBuf.isAfterLast()) {
            return;
        }
        Class<?> type = field.getType();
        if (type.isAssignableFrom(boolean.class)) {
            // Any positive byte means true; 0 and bytes 0x80 to 0xFF, which are negative as signed
            // bytes, mean false.
            field.setBoolean(object, dataExtBuf.getByte() > 0);
        } else if (type.isAssignableFrom(byte.class)) {
            field.setByte(object, dataExtBuf.getByte());
        } else if (type.isAssignableFrom(short.class)) {
            field.setShort(object, dataExtBuf.getShort());
        } else if (type.isAssignableFrom(int.class)) {
            field.setInt(object, dataExtBuf.getInt());
        } else if (type.isAssignableFrom(long.class)) {
            field.setLong(object, dataExtBuf.getLong());
        } else if (type.isAssignableFrom(float.class)) {
            field.setFloat(object, dataExtBuf.getFloat());
        } else if (type.isAssignableFrom(double.class)) {
            field.setDouble(object, dataExtBuf.getDouble());
        } else if (type.isAssignableFrom(String.class)) {
            field.set(object, dataExtBuf.getShortString());
        } else if (type.isAssignableFrom(byte[].class)) {
            field.set(object, dataExtBuf.getLastBytes());
        } else if (type.isAssignableFrom(LatLng.class)) {
            field.set(object, dataExtBuf.getLatLng());
        } else if (type.isAssignableFrom(ExtLatLng.class)) {
            field.set(object, dataExtBuf.getExtLatLng());
        } else if (type.isAssignableFrom(java.util.List.class)) {
            // Kiểu dữ liệu generic của danh sách
            Class genericClazz = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            if (genericClazz == null) {
                throw new IllegalArgumentException("Không lấy được đối tượng generic");
            }

            PropertyIndex
                    propertyIndex = field.getAnnotation(PropertyIndex.class);
            int lenListValue = 0;
            switch (propertyIndex.sizeList()) {
                case UNSIGNED_8:
                    // The mask reads the byte as unsigned, so 0xC8 gives 200 instead of -56.
                    lenListValue = dataExtBuf.getByte() & 0xFF;
                    break;
                case UNSIGNED_16:
                    lenListValue = dataExtBuf.getShort() & 0xFFFF;
                    break;
                case UNSIGNED_32:
                    // Read as a signed int, with no mask.
                    lenListValue = dataExtBuf.getInt();
                    break;
                default:
                    // Read as a signed short without a mask, pairing with the two-byte default on
                    // the write side.
                    lenListValue = dataExtBuf.getShort();
                    break;
            }
            List list = new ArrayList<>();

            for (int i = 0; i < lenListValue; i++) {
                // If the data ends early, the list holds fewer elements than the count says.
                if (dataExtBuf.isAfterLast()) {
                    break;
                }
                // Each element is built with its class's no-argument constructor; a failed element
                // is added as null.
                Object deserObj = deserialize(genericClazz, dataExtBuf);
                list.add(deserObj);
            }

            field.set(object, list);

        } else {

            // Nested objects are read inline from the same buffer and come back null if the buffer
            // is already exhausted.
            field.set(object, deserialize(type, dataExtBuf));
        }
    }

    /**
     * Parse mảng byte thành đối tượng của lớp cho trước
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserializeClass(Class<T> clazzData, byte[] data) {
        T object = null;

        try {
            // Null constructor arguments select the no-argument constructor; any exception is
            // logged and null is returned.
            object = deserialize(clazzData, null, null, data);

        } catch (Exception e) {
            LogFile.e("", e);
        }

        return object;
    }

    /**
     * Parse mảng byte thành đối tượng của lớp cho trước, dùng constructor có tham số nếu được truyền vào
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(Class<T> clazzData, Class<?>[] constructClazz, Object[] args, byte[] data) {
        T object = null;

        // Null or empty data returns null without creating an instance.
        if (data == null || data.length == 0) {
            return object;
        }

        try {
            // If either array is null, the no-argument constructor is used.
            if (constructClazz == null || args == null) {
                object = clazzData.newInstance();
            } else {
                // getConstructor matches only a public constructor with exactly these parameter
                // types.
                object = clazzData.getConstructor(constructClazz).newInstance(args);
            }

            object = deserializeObject(object, data);

        } catch (Exception e) {
            LogFile.e("", e);
            return null;
        }

        return object;
    }

    /**
     * Parse đối tượng của lớp cho trước từ vị trí hiện tại của buffer
     */
    @SuppressWarnings("unchecked")
    public static <T> T deserialize(Class<T> clazzData, ExtendedByteBuffer dataExtBuf) {
        T object = null;

        // Returning null here means a trailing nested field with no data left is set to null.
        if (dataExtBuf == null || dataExtBuf.isAfterLast()) {
            return object;
        }

        try {
            object = deserializeObject(clazzData.newInstance(), dataExtBuf);

        } catch (Exception e) {
            LogFile.e("", e);
            return null;
        }

        return object;
    }


    public static Field[] sort(Class<?> clazz) {
        // getDeclaredFields returns only this class's own fields, so inherited fields are neither
        // written nor read.
        Field[] dec = clazz.getDeclaredFields();
        // Arrays.sort on objects is stable, so fields with equal indexes keep the order
        // getDeclaredFields returned.
        Arrays.sort(dec, new Comparator<Field>() {
            @Override
            public int compare(Field o1, Field o2) {
                PropertyIndex p1 = o1.getAnnotation(PropertyIndex.class);
                PropertyIndex p2 = o2.getAnnotation(PropertyIndex.class);
                if (p1 != null && p2 != null) {
                    // For example, indexes 1 and 3 give -2, so the field with index 1 comes first.
                    return p1.index() - p2.index();
                } else if (p1 != null && p2 == null) {
                    // Annotated fields sort before unannotated ones, which the callers then skip.
                    return -1;
                } else if (p1 == null && p2 != null) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });


        return dec;
    }
}
