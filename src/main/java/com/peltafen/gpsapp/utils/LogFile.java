/*
 * Writes debug messages to Android logcat and appends a timestamped copy of each to a text file on
 * external storage. Every public entry point ends in e(Class, String, Exception), which checks
 * isDebug, logs under the class's simple name or the shared DEBUG_TYPE tag, and then calls
 * writeLog. writeLog creates the file on the first write, in a folder named by folderName, so
 * setFolderName only takes effect if it is called before that first write. Reflection-based
 * helpers turn objects, lists, byte arrays and int bits into text before logging. The b variants
 * switch DEBUG_TYPE to the black-box tag for one call.
 */
package com.peltafen.gpsapp.utils;

import android.os.Environment;
import android.util.Log;

import com.peltafen.gpsapp.model.ISerialize;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogFile {

    private static final String DEBUG_MOBILE = "[DEBUG]";
    private static final String DEBUG_BB = "[BLACK_BOX]";
    /**
     * Tag used when no class is given; the b methods set it to DEBUG_BB and put DEBUG_MOBILE back
     * after their single call.
     */
    private static String DEBUG_TYPE = DEBUG_MOBILE;

    /**
     * Timestamp for each file line; d, H and m are not zero-padded, so minute five prints as 5
     * rather than 05.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-d H:m:ss.SSS", Locale.getDefault());
    private static boolean isDebug = true;
    private static boolean isLogFile = true;
    /**
     * Set by writeLog on the first write and reused afterwards, so later lines go to the same file
     * even if folderName or the clock changes.
     */
    public static File file;
    public static String folderName = "";

    public static void logBinary(byte[] bin) {
        e(getStringBinary(bin));
    }

    /**
     * Prints bytes as unsigned decimals in braces; for example {-1, 16} gives "{255, 16 };". Null,
     * non-byte[] or empty input yields an empty string.
     */
    private static <T> String getStringBinary(T value) {
        if (value == null || !(value instanceof byte[])) return "";
        byte[] bin = (byte[]) value;
        if (bin.length == 0) return "";
        // A single byte needs its own case, because the general path writes the first and last
        // elements separately and would print it twice.
        if (bin.length == 1) return "{" + (bin[0] & 0xff) + " };";

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("{" + (bin[0] & 0xff));
        for (int i = 1; i < bin.length - 1; i++)
            strBuf.append(", " + (bin[i] & 0xff));

        strBuf.append(", " + (bin[bin.length - 1] & 0xff) + " };");
        return strBuf.toString();
    }

    /**
     * Collects all 32 bits from least significant first, adding a space after every eighth, then
     * reverses the buffer. For example, 5 logs " 00000000 00000000 00000000 00000101", and the
     * trailing space becomes a leading one.
     */
    public static void logBitSet(int input) {
        StringBuffer strBuf = new StringBuffer();
        int count = 0;
        while (count < Integer.SIZE) {
            strBuf.append((input & 1) == 1 ? '1' : '0');
            input >>= 1;
            count++;
            if (count % 8 == 0) strBuf.append(" ");
        }
        e(strBuf.reverse().toString());
    }

    /**
     * Chooses the logcat overload by which of cls and e are null. The file copy uses the same tag
     * and appends the stack trace after a CRLF.
     */
    public static void e(Class<?> cls, String log, Exception e) {
        if (!isDebug) return;
        log = (log == null) ? "" : log;
        if (cls != null && e != null) Log.e(cls.getSimpleName(), log, e);
        else if (cls != null && e == null) Log.e(cls.getSimpleName(), log);
        else if (cls == null && e != null) Log.e(DEBUG_TYPE, log, e);
        else Log.e(DEBUG_TYPE, log);

        if (isLogFile) {
            String tag = DEBUG_TYPE;
            if (cls != null) tag = cls.getSimpleName();
            writeLog(
                    "[" + mDateFormat.format(new Date()) + "]",
                    tag,
                    e != null ? (log + "\r\n" + Log.getStackTraceString(e)) : log
            );
        }
    }

    public static void e(String log) {
        e(null, log, null);
    }

    public static void e(Class<?> cls, String log) {
        e(cls, log, null);
    }

    public static void e(String log, Exception e) {
        e(null, log, e);
    }

    /**
     * Walks the declared fields of the object's class and then each superclass, appending "name =
     * value#" per field. List fields are logged as separate entries through e(Object) instead of
     * being inlined, and ISerialize fields are parsed recursively and inlined. A field that cannot
     * be read is reported to logcat and skipped.
     */
    private static <T> String parse(T object) {
        if (object == null) return "Giá trị truyền vào null";
        StringBuffer resultBuf = new StringBuffer();
        resultBuf.append("\n" + object.getClass().getSimpleName() + ":");

        Class<?> cls = object.getClass();
        while (cls != null) {
            for (Field field : cls.getDeclaredFields()) {
                try {
                    Class<?> filedCls = field.getType();
                    // Final fields, which include static constants, and fields whose type is a
                    // local class are left out.
                    if (filedCls.isLocalClass() || Modifier.isFinal(field.getModifiers()))
                        continue;
                    field.setAccessible(true);
                    Object toField = field.get(object);
                    // A null value is caught here, so later branches can call toString safely.
                    // isAssignableFrom(String.class) also matches fields typed Object or
                    // CharSequence, so those print here.
                    if (filedCls.isPrimitive() || filedCls.isEnum() || filedCls.isAssignableFrom(String.class) || toField == null) {
                        // Kiểu dữ liệu cơ bản
                        resultBuf.append(field.getName());
                        resultBuf.append(" = ");
                        resultBuf.append(toField);
                        resultBuf.append("#");

                    } else if (filedCls.isAssignableFrom(LatLng.class)) {
                        resultBuf.append(field.getName());
                        resultBuf.append(" = ");
                        resultBuf.append(toField.toString());
                        resultBuf.append("#");

                    } else if (Utils.isSubclassOf(filedCls, List.class)) {
                        // Có kiểu dữ liệu List
                        LogFile.e(toField);

                    } else if (Utils.isSubclassOf(filedCls, ISerialize.class)) {
                        // Có kiểu dữ liệu ISerialize tiếp tục thêm vào list dữ liệu
                        resultBuf.append(parse(toField));
                    } else if (filedCls.isAssignableFrom(byte[].class)) {
                        resultBuf.append(field.getName());
                        resultBuf.append(" = ");
                        resultBuf.append(getStringBinary(toField));
                        resultBuf.append("#");
                    } else {
                        resultBuf.append(field.getName());
                        resultBuf.append(" = ");
                        resultBuf.append(toField.toString());
                        resultBuf.append("#");
                    }
                } catch (Exception e) {
                    Log.e("", "Trường không truy cập = " + field.getName());
                }
            }
            // Lấy tiếp class cha
            cls = cls.getSuperclass();
        }
        return resultBuf.toString();
    }


    /**
     * Null and Exception arguments are diverted first; an Exception is logged with its stack
     * trace. Any exception raised while rendering is swallowed, so nothing is logged in that case.
     */
    public static <T> void e(T object) {
        if (!isDebug) return;
        if (object == null) {
            e("Giá trị truyền vào = null: ");
            return;
        }
        if (object instanceof java.lang.Exception) {
            e("Exception", (Exception) object);
            return;
        }
        try {
            StringBuffer resultBuf = new StringBuffer();
            // Có kiểu dữ liệu List
            if (Utils.isSubclassOf(object.getClass(), List.class)) {
                List<?> items = (List<?>) object;
                // For a List, a size line is logged first, then one entry holding every item's
                // parsed text.
                e(object.getClass(), "Độ lớn mảng: " + items.size(), null);
                for (Object item : items) {
                    resultBuf.append(parse(item));
                }
            } else {
                resultBuf.append(parse(object));
            }
            e(object.getClass(), resultBuf.toString(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Sắp xếp các trường theo chỉ mục và in ra
     */
    public static <T> void printMessage(T message) {
        // Only fields carrying PropertyIndex are printed, in index order. ISerialize fields are
        // printed recursively as their own entries, which appear before this object's entry.
        if (message == null) return;
        StringBuffer sb = new StringBuffer();
        for (Field field : sort(message.getClass())) {
            try {
                PropertyIndex p = field.getAnnotation(PropertyIndex.class);
                if (p != null) {
                    Class<?> cls = field.getType();
                    field.setAccessible(true);
                    Object field_obj = field.get(message);

                    if (cls.isPrimitive() || cls.isEnum() || cls.isAssignableFrom(String.class) || field_obj == null) {
                        // Kiểu dữ liệu cơ bản
                        sb.append(field.getName());
                        sb.append(" = ");
                        sb.append(field_obj);
                        sb.append("#");
                    } else if (Utils.isSubclassOf(cls, ISerialize.class)) {
                        // Kiểu dữ liệu ISerialize được in riêng
                        printMessage(field_obj);

                    } else {
                        sb.append(field.getName());
                        sb.append(" = ");
                        sb.append(field_obj.toString());
                        sb.append("#");
                    }
                }
            } catch (Exception e) {
                Log.e("", "Trường không truy cập = " + field.getName());
            }
        }

        e(message.getClass(), sb.toString(), null);
    }

    /**
     * Sắp xếp các {@link Field} của một lớp {@code cls}
     * qua chỉ mục {@link PropertyIndex#index()}
     *
     * @param cls Lớp kiểm tra
     * @return Danh sách các trường được sắp xếp theo chỉ mục
     */
    public static Field[] sort(Class<?> cls) {
        // Only the class's own declared fields are sorted, not inherited ones. Annotated fields
        // come first by ascending index, then unannotated ones. For example, fields with indices 2
        // and 0 plus one unannotated field sort as 0, 2, unannotated. Arrays.sort is stable for
        // objects, so ties keep the order getDeclaredFields returned.
        Field[] fields = cls.getDeclaredFields();
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field lhs, Field rhs) {
                PropertyIndex property = lhs.getAnnotation(PropertyIndex.class);
                PropertyIndex property1 = rhs.getAnnotation(PropertyIndex.class);
                if (property == null || property1 == null) {
                    if (property != null && property1 == null) return -1;
                    else if (property == null && property1 != null) return 1;
                    else return 0;
                } else {
                    return property.index() - property1.index();
                }
            }
        });
        return fields;
    }

    /***
     * Ghi log vào file
     * @param date - Ngày, tháng, năm, giờ, phút
     * @param debugType - Kiểu log
     * @param content - Nội dung log
     */
    public static void writeLog(String date, String debugType, String content) {
        try {
            if (file == null) {
                file = createFile(setFileName());
            }
            // Opens in append mode for each call, writes one line, and closes it, so earlier lines
            // are kept and nothing stays buffered.
            BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
            try {
                // The 1-width specifiers never truncate, so a line reads like "[timestamp]
                // [LogFile]:text" followed by CRLF.
                out.write(String.format("%1s [%2s]:%3s\r\n", date, debugType, content));
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(DEBUG_TYPE, "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e(DEBUG_TYPE, "Không tạo được Log file", e);
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /***
     * Tạo file nếu nó chưa tồn tại.
     * @param fileName - Tên file log
     * @return - File log
     * @throws Exception - Ngoại lệ khi tạo file
     */
    public static File createFile(String fileName) throws Exception {
        // Defaults to a LogFile folder unless folderName is non-empty.
        String callerPath = "/LogFile";
        if (folderName != null && !folderName.isEmpty()) {
            callerPath = "/" + folderName;
        }
        String folder_main = Environment.getExternalStorageDirectory().toString() + callerPath;
        String since_path = folder_main + "/" + fileName;

        File f = new File(since_path);

        // Creation is only attempted while storage is mounted; otherwise the returned File may not
        // exist, and the write fails inside writeLog's catch. mkdir creates only the last
        // directory level.
        if (!f.exists() && isExternalStorageWritable()) {
            File folder = new File(folder_main);
            if (!folder.exists()) {
                folder.mkdir();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
        }
        return f;
    }

    /**
     * Đặt tên file log theo thời gian hiện tại
     */
    public static String setFileName() {
        // Names change once per minute and end in _log.txt; because the file is cached, the name
        // is fixed at the first write.
        String format = "dd-MM-yyyy-HH-mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        String dd = sdf.format(new Date());
        return String.format("%s_log.txt", dd);
    }

    public static void setFolderName(String folderName) {
        LogFile.folderName = folderName;
    }

    public static void b(String message) {
        // DEBUG_TYPE is reset to DEBUG_MOBILE rather than to its previous value.
        DEBUG_TYPE = DEBUG_BB;
        e(message);
        DEBUG_TYPE = DEBUG_MOBILE;
    }

    public static void b(String message, Exception e) {
        DEBUG_TYPE = DEBUG_BB;
        e(message, e);
        DEBUG_TYPE = DEBUG_MOBILE;
    }

    public static void logBinaryBB(byte[] bin) {
        DEBUG_TYPE = DEBUG_BB;
        logBinary(bin);
        DEBUG_TYPE = DEBUG_MOBILE;
    }

    public static <T> void b(T object) {
        DEBUG_TYPE = DEBUG_BB;
        e(object);
        DEBUG_TYPE = DEBUG_MOBILE;
    }
}
