/*
 * Integer codes that identify which request a result belongs to.
 */
package com.peltafen.gpsapp.constant;

public class RequestCode {
    public static final int UNKNOWN = 0;
    public static final int UPDATE_USER = 1;

    public static final int RESOLUTION_REQUIRED = 2;
    public static final int GPS_RESOLUTION_REQUIRED = 8;
}
