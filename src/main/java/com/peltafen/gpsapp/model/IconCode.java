/*
 * Pairs each icon kind with a number and a string code. OLD_CAR shares the "car" code with CAR, so
 * only the number tells them apart.
 */
package com.peltafen.gpsapp.model;

public enum IconCode {

	NONE(0, "none"),
	TRUCK(1, "truck"),
	MOTORCYCLES(2, "motorcycles"),
	BUS(3, "bus"),
	CAR(4, "car"),
	BOAT(5, "boat"),
	TAXI(6, "taxi"),
	RESCUE(7, "rescue"),
	OLD_CAR(8, "car"),
	TRAIN(9, "train"),
	OTHER(10, "ball"),
	TANK(11, "tank"),
	TIPPER(12, "tipper"),
	ARROWCARS(13, "arrowcars"),
	TRASH(14, "trash"),
	TRASHTWO(15, "trashtwo"),
	MOTORBIKE(16, "motorbike");


	private int value;
	private String code;

	IconCode(int value, String code) {
		this.value = value;
		this.code = code;
	}

	public int getValue() {
		return value;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Scans values() in order; a number with no constant, such as 17, returns null.
	 */
	public static IconCode getIconCode(int value) {
		for (IconCode iconCode : values()) {
			if (value == iconCode.getValue()) {
				return iconCode;
			}
		}
		return null;
	}
}
