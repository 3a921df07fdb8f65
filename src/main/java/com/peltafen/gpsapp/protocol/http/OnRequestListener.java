/*
 * Contract a request implements to build its parameters and receive the result or an exception.
 */
package com.peltafen.gpsapp.protocol.http;

public interface OnRequestListener<T> {

    public Parameter buildParams(String requestPrams);

    public void postExecute(T result);

    public void handleExeption(Exception e);
}
