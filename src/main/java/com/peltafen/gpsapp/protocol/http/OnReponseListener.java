/*
 * Callback contract that delivers a typed result tagged with an integer request code.
 */
package com.peltafen.gpsapp.protocol.http;

public interface OnReponseListener {

    public <T> void updateResult(int requestcode, T obj);

}
