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
	 * Matches on id, not ordinal. An id with no match returns UNKNOW.
	 */
	public static SystemKey getTripStep(int id) {
		for (SystemKey step : SystemKey.values()) {
			if (step.id == id) {
				return step;
			}
		}
		return SystemKey.UNKNOW;
	}
}
