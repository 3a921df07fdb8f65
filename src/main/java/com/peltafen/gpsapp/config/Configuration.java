/*
 * Stores two app-level values in the preferences file opened by SharedCache: the satellite map
 * flag and the Setting object as a JSON string. SharedCache.loadSharedData must run first, since
 * prefDatabase is null until then. getSetting returns null when no Setting has been saved, and
 * otherwise parses the stored JSON through JsonUtils, passing the Setting singleton as the target.
 */
package com.peltafen.gpsapp.config;

import android.content.SharedPreferences;

import com.peltafen.gpsapp.utils.json.JsonUtils;

public class Configuration extends SharedCache {
    private static final String CONFIG_MAP_SATELLITE = "CONFIG_MAP_SATELLITE";
    private static final String SETTING_CONFIG = "SETTING_CONFIG";

    public static boolean isConfigMapSatellite() {
        // Defaults to false when the flag was never saved.
        return prefDatabase.getBoolean(CONFIG_MAP_SATELLITE, false);
    }

    public static void setConfigMapSatellite(boolean isSatellite) {
        SharedPreferences.Editor editor = prefDatabase.edit();
        editor.putBoolean(CONFIG_MAP_SATELLITE, isSatellite);
        editor.apply();
        editor.commit();
    }

    public static Setting getSetting() {
        String jsonStr = prefDatabase.getString(SETTING_CONFIG, null);
        if (jsonStr != null) {
            return JsonUtils.convertJson2Object(Setting.get(), jsonStr, true);
        } else {
            return null;
        }
    }

    public static void setSetting(Setting setting) {
        SharedPreferences.Editor editor = prefDatabase.edit();
        String jsonStr = JsonUtils.convertObject2Json(setting, true);
        editor.putString(SETTING_CONFIG, jsonStr);
        editor.apply();
        editor.commit();
    }
}
