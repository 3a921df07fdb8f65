package com.peltafen.gpsapp.protocol.tcp;

import com.peltafen.gpsapp.utils.json.JsonIndex;

/**
 * Host and port of the TCP server. SharedCache stores it as JSON keyed by the field names, so the
 * fields carry @JsonIndex without a property name, and no other field may be declared.
 */
public class NetAddress {
    @JsonIndex(index = 0)
    private String ipAddress;
    @JsonIndex(index = 1)
    private int port;

    public NetAddress() {
    }

    public NetAddress(String ipAddress, int port) {
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }
}
