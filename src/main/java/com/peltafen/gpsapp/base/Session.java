package com.peltafen.gpsapp.base;

/**
 * What the process keeps between screens: the Firebase token got at login, sent later in the TCP
 * LOGIN message.
 */
public class Session {

    private static Session instance;

    private String tokenKeyFireBase;

    private Session() {
    }

    public static Session get() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public String getTokenKeyFireBase() {
        return tokenKeyFireBase;
    }

    public void setTokenKeyFireBase(String tokenKeyFireBase) {
        this.tokenKeyFireBase = tokenKeyFireBase;
    }
}
