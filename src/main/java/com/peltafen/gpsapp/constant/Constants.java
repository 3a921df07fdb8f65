/*
 * Shared fixed values for the app. Time values are in milliseconds unless they are the unit
 * factors TIME_MILI_SECONDS and TIME_MINUTES.
 */
package com.peltafen.gpsapp.constant;

public final class Constants {
    public static final boolean DEBUG = true;
    public static final String TAG = "Binh Anh";
    public static final String STRING_ARGS = "#";
    public static final int INDEX_MAX_ON_PAGE = 15;
    public final static int DELAY_EXIT_APP = 2 * 1000;
    public static final boolean AUTO = false;
    public static final double TIME_MIN_TEMPERATURE_SEARCH = -1000;
    public static final int TIME_MILI_SECONDS = 1000;
    public static final int TIME_MINUTES = 60;
    /**
     * 25200 seconds times 1000 gives 25,200,000 ms, which is 7 hours.
     */
    public static final int TIME_ZONE_DELTA = 25200 * TIME_MILI_SECONDS; //milisecon
    public static final String AVATAR_FOLDER_NAME = "/BAGPSmobile";
    public final static int ANDROID_OS = 2;
    public final static int IOS_OS = 1;
    public final static int WP_OS = 3;
    public static final int MAX_DISTANCE_FOR_USER = 50;
    /**
     * 60 × 1000 × 10 = 600,000 ms, or 10 minutes.
     */
    public static final int TIME_RESUME_UPDATE_DATA = TIME_MINUTES * TIME_MILI_SECONDS * 10;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, or 20 minutes.
     */
    public static final int DESTROY_APP_TIME = 20 * 60 * 1000;
    public static final long START_ACTIVE_TIME = 5 * 60 * 1000;
}
