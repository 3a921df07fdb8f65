/*
 * Identifies the system type by a numeric id. Any unmatched id maps to UNKNOW.
 */
package com.peltafen.gpsapp.constant;

public enum SystemKey {
	UNKNOW(0), // chua ro loi
	GPS(1), // GPS
	TAXI(2);// taxi

	private int id;

	private SystemKey(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Searches by the stored id rather than the ordinal. For example, get(2) gives TAXI and get(7)
	 * gives UNKNOW.
	 */
	public static SystemKey get(int id) {
		for (SystemKey key : SystemKey.values()) {
			if (key.id == id) {
				return key;
			}
		}
		return SystemKey.UNKNOW;
	}
}
