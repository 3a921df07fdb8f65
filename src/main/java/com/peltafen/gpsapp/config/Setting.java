/*
 * Holds the user's persisted preferences, namely a locale id, a database record version and a
 * random key, as a process-wide singleton saved as JSON through Configuration. Each setter writes
 * the whole object back right away. create fills first-run defaults and saves them. init replaces
 * the singleton with the stored copy, which is null when nothing was saved, so the next get() then
 * builds a new empty instance.
 */
package com.peltafen.gpsapp.config;

import android.content.Context;

import com.peltafen.gpsapp.utils.json.JsonIndex;

import java.util.UUID;

public class Setting {
    public enum LANGUAGE_ENUM {
        LOCALE_VIETNAMESE(0, "vi"),
        LOCALE_ENGLISH(1, "en"),
        LOCALE_CHINA(2, "zh");

        int id;
        String locale;

        private LANGUAGE_ENUM(int id, String locale) {
            this.id = id;
            this.locale = locale;
        }

        /**
         * Example: idLocate 1 returns "en"; an id with no matching constant, such as 5, falls back
         * to "vi".
         */
        public static String getCurrentLocale() {
            int id = Setting.get().getLocale();
            for (LANGUAGE_ENUM language : values()) {
                if (language.getId() == id) {
                    return language.getLocale();
                }
            }

            return LANGUAGE_ENUM.LOCALE_VIETNAMESE.getLocale();
        }

        public int getId() {
            return id;
        }

        public String getLocale() {
            return locale;
        }
    }

    public static final String COUNTRY_CODE = "84";

    private Setting() {
    }

    private static Setting instance;

    /**
     * Builds an empty instance on first use; its fields keep Java defaults, with locale id 0
     * matching Vietnamese, until init or create runs.
     */
    public static Setting get() {
        if (instance == null) {
            instance = new Setting();
        }
        return instance;
    }

    public void init() {
        instance = Configuration.getSetting();
    }

    public void create(Context context) {

        idLocate = LANGUAGE_ENUM.LOCALE_VIETNAMESE.getId();
        // A new UUID on every call, so calling create again replaces the saved key.
        randomKey = UUID.randomUUID().toString();
        dbRecordVersion = 0;
        cryptKey = null;
        Configuration.setSetting(this);
    }

    @JsonIndex
    public int idLocate;

    @JsonIndex
    public int dbRecordVersion;

    @JsonIndex
    public String randomKey;

    @JsonIndex
    public String cryptKey;

    public int getLocale() {
        return idLocate;
    }

    public void setLocale(int idLocale) {
        this.idLocate = idLocale;
        Configuration.setSetting(this);
    }

    public void setRandomKey(String randomKey) {
        this.randomKey = randomKey;
        Configuration.setSetting(this);
    }

    public String getRandomKey() {
        return this.randomKey;
    }

    public int getDBRecordVersion() {
        return dbRecordVersion;
    }

    public void setDBRecordVersion(int version) {
        this.dbRecordVersion = version;
        Configuration.setSetting(this);
    }

    public byte[] getCryptKey() {
        return null;
    }
}
