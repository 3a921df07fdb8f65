/*
 * Holds fixed server host, port and HTTP endpoint address constants for the protocol layer.
 */
package com.peltafen.gpsapp.protocol;

public final class IPConfig {

    public static final String SERVER_IP = "gps-server.example";
    public static final int SERVER_PORT = 9980;

    public static final String URL_PARAM = "http://gps-server.example:9985/api";
}
