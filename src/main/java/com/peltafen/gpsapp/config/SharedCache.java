/*
 * Wraps one private SharedPreferences file holding connection addresses, a session key, timers, a
 * user avatar and update info; subclasses such as Configuration share it through the package field
 * prefDatabase. loadSharedData must be called before any other method, because every accessor
 * reads prefDatabase directly and it is null until then. Typed getters and setters use fixed keys,
 * while the protected get, set and remove let subclasses store primitives, strings, byte arrays
 * and IJsonConverter objects under any key. Missing values fall back to per-method defaults
 * instead of failing.
 */
package com.peltafen.gpsapp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.utils.Utils;
import com.peltafen.gpsapp.utils.json.IJsonConverter;
import com.peltafen.gpsapp.utils.json.JsonUtils;

import java.nio.charset.Charset;

/**
 * Lưu các cấu hình
 */
public class SharedCache
{
	private static final String CIPHER_KEY  = "CIPHER_KEY";
	private static final String UPDATE_APP_INFO  = "UPDATE_APP_INFO";
	private static final String PREFS_GPS_MOBILE  = "PREFS_GPS_MOBILE";
	private static final String TCP_IP = "TCP_IP";
	private static final String HTTP_ADDRESS = "HTTP_ADDRESS";

	private static final String TIME_WAIT_SMS = "TIME_WAIT_SMS";
	private static final String DELTA_TIME_SERVER = "DELTA_TIME_SERVER";
    private static final String USER_AVATAR  = "USER_AVATAR";

	/**
	 * Package-private and static, so Configuration and other subclasses read and write the same
	 * file.
	 */
	static SharedPreferences prefDatabase;

	public static void loadSharedData(Context context)
	{
		prefDatabase = context.getSharedPreferences(PREFS_GPS_MOBILE,  Context.MODE_PRIVATE);
	}

	private  static SharedPreferences getSharedPreferences()
	{
		return prefDatabase;
	}

	public static void setDeltaTime(long time)
	{
		// Saves the offset of the given time from the device clock in milliseconds; example: a
		// time 10000 ms ahead of now stores 10000, and a time behind the device clock stores a
		// negative value.
		long delta = time - System.currentTimeMillis();
		SharedPreferences settings = prefDatabase;
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(DELTA_TIME_SERVER, delta);
		editor.apply();
		editor.commit();
	}

	public static long getDeltaTime()
	{
		return Constants.TIME_ZONE_DELTA;
	}

	public static byte[] getSessionKey()
	{
		// An empty stored string is treated like a missing one and yields null; the bytes use the
		// platform default charset, not the Utils charset used by get.
		String keyString = prefDatabase.getString(CIPHER_KEY, null);
		if(keyString != null && keyString.isEmpty() == false)
		{
			return keyString.getBytes(Charset.defaultCharset());
		}
		return null;
	}

	public static void setSessionKey(String sessionKey)
	{
		SharedPreferences settings = prefDatabase;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CIPHER_KEY, sessionKey);
		editor.apply();
		editor.commit();
	}

	public static com.peltafen.gpsapp.config.UpdateAppInfo getUpdateAppInfo()
	{
		// Without a saved entry a fresh UpdateAppInfo is returned, so callers see isUpdate false
		// and an empty download link.
		String sessionKey = prefDatabase.getString(UPDATE_APP_INFO, null);
		if(sessionKey != null)
		{
			return JsonUtils.convertJson2Object(com.peltafen.gpsapp.config.UpdateAppInfo.class, sessionKey);
		}
		return new com.peltafen.gpsapp.config.UpdateAppInfo();
	}

	public static NetAddress getTcpNetAddress()
	{
		// Returns null when no address was ever saved; otherwise the JSON is parsed through
		// JsonUtils.
		String netAddressJString = prefDatabase.getString(TCP_IP, null);

		NetAddress netAddress ;
		if(netAddressJString != null)
		{
			netAddress = JsonUtils.convertJson2Object(NetAddress.class, netAddressJString);
		}else
		{
			netAddress = null;
		}

		return netAddress;
	}

	public static void setTcpNetAddress(NetAddress netAddress)
	{
		SharedPreferences settings = prefDatabase;
		SharedPreferences.Editor editor = settings.edit();
		String jsonStr = JsonUtils.convertObject2Json(netAddress, true);
		editor.putString(TCP_IP, jsonStr);
		editor.apply();
		editor.commit();
	}

	public static String getHttpAddress()
	{
		// Defaults to an empty string, not null, when never set.
		return prefDatabase.getString(HTTP_ADDRESS, "");
	}

	public static void setHttpAddress(String httpAddress)
	{
		SharedPreferences settings = prefDatabase;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HTTP_ADDRESS, httpAddress);
		editor.apply();
		editor.commit();
	}

	public static long getSmsWaitTime()
	{
		// Returns 0 when never set.
		return prefDatabase.getLong(TIME_WAIT_SMS, 0);
	}

	public static void setSmsWaitTime(long time)
	{
		SharedPreferences settings = prefDatabase;
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(TIME_WAIT_SMS, time);
		editor.apply();
		editor.commit();
	}

    public static String getUserAvatar()
    {
        String userBase64 = prefDatabase.getString(USER_AVATAR, null);
        // TextUtils.isEmpty treats both a missing and an empty value as absent, so callers get
        // null in either case.
        if(!TextUtils.isEmpty(userBase64))
            return userBase64;

        return null;
    }

    public static void setUserAvatar(String userAvatar)
    {
        SharedPreferences settings = prefDatabase;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_AVATAR, userAvatar);
        editor.apply();
        editor.commit();
    }

	/**
	 * get setting
	 * @param key key of the setting
	 * @param cls type of the stored value
	 * @return the stored value, or null for a missing or unreadable json object
	 */
	protected static Object get(String key, Class<?> cls) {
		Object v = null;
		// The tests use class tokens, and a primitive token like boolean.class is assignable only
		// to itself, so callers must pass int.class rather than Integer.class to reach these
		// branches; example: get("k", int.class) on a missing key returns an Integer 0.
		if (cls.isAssignableFrom(boolean.class)) {// kiểu boolean
			v = getSharedPreferences().getBoolean(key, false);
		} else if (cls.isAssignableFrom(int.class)) {// kiểu int
			v = getSharedPreferences().getInt(key, 0);
		} else if (cls.isAssignableFrom(long.class)) {// kiểu long
			v = getSharedPreferences().getLong(key, 0);
		} else if (cls.isAssignableFrom(float.class)) {// kiểu float
			v = getSharedPreferences().getFloat(key, 0f);
		} else if (cls.isAssignableFrom(String.class)) {// kiểu String
			// A missing string reads as "", not null.
			v = getSharedPreferences().getString(key, "");
		} else if (cls.isAssignableFrom(byte[].class)) {// kiểu byte[]
			// set stores byte arrays as a string, and decoding with the same Utils charset turns
			// it back into bytes; a missing key gives an empty array.
			v = getSharedPreferences().getString(key, "").getBytes(Utils.getCharset());
		} else if (Utils.isSubclassOf(cls, IJsonConverter.class)) {// Đối tượng IJsonConverter
			String jsonStr = getSharedPreferences().getString(key, null);
			if (jsonStr == null) {
				v = null;
			} else {
                try {
                    // Needs a no-argument constructor; the new instance parses the JSON and the
                    // result of its toObject is returned. Any failure, such as a missing
                    // constructor or bad JSON, is logged and yields null.
                    v = ((IJsonConverter) cls.newInstance()).toObject(jsonStr);
                } catch (Exception e) {
					LogFile.e(e);
                    v = null;

                }
            }
		} else {
			// Unsupported types throw instead of returning null, so a wrong class token fails at
			// the call site.
			throw new IllegalArgumentException("SharedCache set: Sai lớp đối tượng đẩy dữ liệu " +
					"key: " + key + ";cls = " + cls);
		}
		return v;
	}

	/**
	 * save setting
	 * @param key key of the setting
	 * @param value value to store
	 * @return result of editor.commit(), false when value is null
	 */
	protected static <T> boolean set(String key, T value) {
		// Null cannot be stored or used to pick a branch, so it is logged and reported as false;
		// remove clears a key instead.
		if (value == null) {
			LogFile.e("SharedCache set tham số value truyền vào bị null");
			return false;
		}

	// getClass on a boxed value gives the wrapper type, which is why this side tests Boolean,
	// Integer and the rest while get tests primitive tokens.
	Class<?> cls = value.getClass();
	SharedPreferences.Editor editor = getSharedPreferences().edit();

		if (cls.isAssignableFrom(Boolean.class)) {// kiểu boolean
			boolean v = (boolean) value;
			editor.putBoolean(key, v);
		} else if (cls.isAssignableFrom(Integer.class)) {// kiểu int
			int v = (int) value;
			editor.putInt(key, v);
		} else if (cls.isAssignableFrom(Long.class)) {// kiểu long
			long v = (long) value;
			editor.putLong(key, v);
		} else if (cls.isAssignableFrom(Float.class)) {// kiểu float
			float v = (float) value;
			editor.putFloat(key, v);
		} else if (cls.isAssignableFrom(byte[].class)) {// kiểu byte[]
			byte[] v = (byte[]) value;
			// Bytes become a string through Utils.getCharset, the same charset get uses to turn
			// them back.
			String str = new String(v, Utils.getCharset());
			editor.putString(key, str);
		} else if (cls.isAssignableFrom(String.class)) {// kiểu String
			String v = (String) value;
			editor.putString(key, v);
		} else if (Utils.isSubclassOf(cls, IJsonConverter.class)) {// kiểu json
			// Written with toString and read back by get through toObject, so the two must produce
			// and accept the same JSON.
			editor.putString(key, value.toString());
		} else {
			throw new IllegalArgumentException("SharedCache set: Sai lớp đối tượng đẩy dữ liệu key: " + key);
		}
        // commit writes synchronously, so the returned flag tells whether the change reached
        // storage.
        return editor.commit();
	}

	/**
	 * remove setting
	 *
	 * @param key key of the setting
	 * @return result of editor.commit()
	 */
	protected static boolean remove(String key) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(key);
		// A failed commit is logged as well as returned to the caller.
		boolean result = editor.commit();
		if (!result) {
			LogFile.e("SharedCache remove editor.commit(): " + result);
		}
        return result;
	}
}
