/*
 * Shared HTTP constants: request and result parameter keys, two timeout values, and the default
 * attempt count used by ServiceConnection.
 */
package com.peltafen.gpsapp.protocol.http;

public class HttpConstant {

    public static final String REQ_PARAM = "Param";
    public static final String RES_PARAM = "Result";
    public static final int REQUEST_TIMEOUT = 20000;
    public static final int REQUEST_TIMEOUT_ROUTE = 60000;
    /**
     * ServiceConnection starts its requestCount from this, so a request gets at most three
     * attempts.
     */
    public static final int RETRY_CONNECTING_NUMBER = 3;
}
