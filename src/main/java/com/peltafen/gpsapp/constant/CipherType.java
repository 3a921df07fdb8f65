package com.peltafen.gpsapp.constant;

public enum CipherType {
	/**
	 * Không mã hóa
	 */
	NONE,
	/**
	 * Không mã hóa có session key
	 */
	NOT_SESSION_KEY,
	/**
	 * Có mã hóa session key
	 */
	SESSION_KEY;

	/**
	 * Matches by ordinal, so reordering the constants changes the result. Any ordinal with no
	 * constant returns NONE.
	 */
	public static CipherType get(int ordinal) {
		for (CipherType t : CipherType.values()) {
			if (t.ordinal() == ordinal) {
				return t;
			}
		}
		return CipherType.NONE;
	}
}
