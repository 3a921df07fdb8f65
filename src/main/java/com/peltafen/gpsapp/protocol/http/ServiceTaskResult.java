package com.peltafen.gpsapp.protocol.http;

/**
 * Outcome of one HTTP call: the reply, or the exception that ended it.
 */
public class ServiceTaskResult<T> {

    private T result;
    private Exception exception;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean hasException() {
        return exception != null;
    }
}
