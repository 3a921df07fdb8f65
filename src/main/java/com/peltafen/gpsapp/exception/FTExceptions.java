package com.peltafen.gpsapp.exception;

/**
 * Exception bao gồm các mã lỗi
 * 
 */
public class FTExceptions extends Exception {
	/**
	 * This is a fixed serial version. Changing it stops older serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Mã lỗi
	 */
	private ErrorCode errorCodes;

	/**
	 * Khởi tạo với các mã lỗi cần báo
	 * 
	 * @param mErrorCodes
	 *            : Mã lỗi
	 */
	public FTExceptions(ErrorCode mErrorCodes) {
		// No message or cause is passed to Exception. The only detail carried is the code, read
		// through getErrorCodes.
		errorCodes = mErrorCodes;
	}

	/**
	 * Trả về mã lỗi
	 * 
	 * @return Trả về mã lỗi
	 */
	public ErrorCode getErrorCodes() {
		return errorCodes;
	}

	/**
	 * KHởi tạo mã lỗi
	 * 
	 * @param errorCodes
	 *            : Mã lỗi
	 */
	public void setErrorCodes(ErrorCode errorCodes) {
		this.errorCodes = errorCodes;
	}

}
