package com.peltafen.gpsapp.exception;

/**
 * Mã lỗi
 */
public enum ErrorCode {
    /**
     * The server gave no usable reply: an empty body or an HTTP status other than 200.
     */
    NO_RESULT_ERROR
}
