package com.peltafen.gpsapp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.model.ConvertPhone;
import com.peltafen.gpsapp.model.IconCode;
import com.peltafen.gpsapp.model.IconColor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    //################################ TIME ################################
    // The ms values given are instants: the callers have already taken the server's +7 h off.
    // They are shown in the device's zone, like the dates picked with Calendar.getInstance().

    public static String formatDate(Date date, int locale) {
        return format(date, datePattern(locale));
    }

    public static String formatTimeDate(long ms, int locale) {
        return format(new Date(ms), datePattern(locale));
    }

    public static String formatDateTime(long ms, int locale) {
        return format(new Date(ms), datePattern(locale) + " HH:mm:ss");
    }

    public static String formatDataTime(long ms, int locale) {
        return format(new Date(ms), datePattern(locale) + " HH:mm:ss");
    }

    public static String formatDateTimeShort(long ms, int locale) {
        return format(new Date(ms), datePattern(locale) + " HH:mm");
    }

    /**
     * The time on the first line, the date on the second.
     */
    public static String formatDateTimeTwoLine(long ms, int locale) {
        return format(new Date(ms), "HH:mm:ss") + "\n" + format(new Date(ms), datePattern(locale));
    }

    public static String formatTimeHouse(long ms) {
        return format(new Date(ms), "HH:mm:ss");
    }

    public static String formatTimeMinute(long ms) {
        return format(new Date(ms), "HH:mm");
    }

    /**
     * A duration in hours and minutes, e.g. "1 giờ 30 phút"; the hours are left out below one hour.
     */
    public static String formatTimeStop(int seconds, int locale) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        String[] units = durationUnits(locale);
        String minuteText = minutes + units[1];
        return hours > 0 ? hours + units[0] + " " + minuteText : minuteText;
    }

    public static String formatLabelTime(int seconds, int locale) {
        return formatTimeStop(seconds, locale);
    }

    /**
     * Minutes and seconds, "mm:ss".
     */
    public static String milliSecondsToTimer(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String datePattern(int locale) {
        if (locale == Setting.LANGUAGE_ENUM.LOCALE_ENGLISH.getId()) {
            return "MM/dd/yyyy";
        } else if (locale == Setting.LANGUAGE_ENUM.LOCALE_CHINA.getId()) {
            return "yyyy/MM/dd";
        }
        return "dd/MM/yyyy";
    }

    private static String[] durationUnits(int locale) {
        if (locale == Setting.LANGUAGE_ENUM.LOCALE_ENGLISH.getId()) {
            return new String[]{" h", " min"};
        } else if (locale == Setting.LANGUAGE_ENUM.LOCALE_CHINA.getId()) {
            return new String[]{" 小时", " 分钟"};
        }
        return new String[]{" giờ", " phút"};
    }

    //################################ NUMBERS ################################

    public static String formatKmOnDay(float km) {
        return formatKm(km);
    }

    public static String formatDistance(float km) {
        return formatKm(km);
    }

    public static String formatDistanceTotal(double km) {
        return formatKm(km);
    }

    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    private static String formatKm(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    //################################ PHONE, EMAIL ################################

    /**
     * Old 11-digit mobile prefixes and the 10-digit prefixes that replaced them.
     */
    private static final String[][] OLD_PHONE_PREFIXES = {
            {"0162", "032"}, {"0163", "033"}, {"0164", "034"}, {"0165", "035"}, {"0166", "036"},
            {"0167", "037"}, {"0168", "038"}, {"0169", "039"},
            {"0120", "070"}, {"0121", "079"}, {"0122", "077"}, {"0126", "076"}, {"0128", "078"},
            {"0123", "083"}, {"0124", "084"}, {"0125", "085"}, {"0127", "081"}, {"0129", "082"},
            {"0186", "056"}, {"0188", "058"}, {"0199", "059"}
    };

    /**
     * Drops spaces, dots, dashes and brackets, and writes the country code 84 (with or without
     * "+") as the leading 0 of a local number.
     */
    public static String trimPhone(String phone) {
        String number = phone.replaceAll("[\\s.()\\-]", "");
        if (number.startsWith("+")) {
            number = number.substring(1);
        }
        if (number.startsWith(Setting.COUNTRY_CODE)) {
            number = "0" + number.substring(Setting.COUNTRY_CODE.length());
        }
        return number;
    }

    /**
     * A local number: 0 then 9 digits, or 10 digits for the old format.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("0\\d{9,10}");
    }

    /**
     * An 11-digit number that starts with one of the old prefixes.
     */
    public static boolean isValidOldPhone(String phone) {
        if (phone.length() != 11) {
            return false;
        }
        String prefix = phone.substring(0, 4);
        for (String[] pair : OLD_PHONE_PREFIXES) {
            if (pair[0].equals(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static List<ConvertPhone> convertPhoneNew() {
        List<ConvertPhone> list = new ArrayList<>();
        for (String[] pair : OLD_PHONE_PREFIXES) {
            list.add(new ConvertPhone(pair[0], pair[1]));
        }
        return list;
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //################################ MAP, IMAGES ################################

    /**
     * Decodes a route in Google's encoded-polyline format (5 decimals).
     */
    public static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * The icon "ic_<type>_<colour>", e.g. ic_truck_blue. A missing type, or one without icons
     * ("none"), takes the car icons; a missing colour takes blue. 0 if no icon is found.
     */
    public static int getDrawableIdFromStates(IconCode iconCode, IconColor iconColor) {
        String color = (iconColor != null ? iconColor : IconColor.BLUE).getCode();
        int id = 0;
        if (iconCode != null) {
            id = getDrawableId("ic_" + iconCode.getCode() + "_" + color);
        }
        if (id == 0) {
            id = getDrawableId("ic_" + IconCode.CAR.getCode() + "_" + color);
        }
        return id;
    }

    private static int getDrawableId(String name) {
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * Saves the picture as a JPEG in the avatar folder of the external storage and returns its
     * path; "" if it cannot be written.
     */
    public static String saveImage(Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), Constants.AVATAR_FOLDER_NAME);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogFile.e("", e);
            return "";
        }
        return file.getAbsolutePath();
    }

    //################################ SCREEN ################################

    /**
     * Opens the app's page in the Play Store app, or on the web when that app is missing.
     */
    public static void showAppCHPlay(Activity activity, String appPackageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void hiddenKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //################################ OTHER ################################

    public static boolean isSubclassOf(Class<?> cls, Class<?> parent) {
        return parent.isAssignableFrom(cls);
    }

    /**
     * ISO-8859-1 maps every byte to one char and back, so bytes kept in a String stay intact.
     */
    public static Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }
}
