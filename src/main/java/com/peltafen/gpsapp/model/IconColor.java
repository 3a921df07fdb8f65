/*
 * Pairs each icon colour with a number and a string code; getIconColor returns the matching
 * constant, or null for any other number, including 0, since numbering starts at 1.
 */
package com.peltafen.gpsapp.model;

public enum IconColor {

	GREY(1, "grey"),
	BLUE(2, "blue"),
	ORANGE(3, "orange"),
	RED(4, "red"),
	STOP_LONG(5, "stop"),
	LOST_GPS(6, "lost_gps"),
	WARNING(7, "warn");

	private int value;
	private String code;

	IconColor(int value, String code) {
		this.value = value;
		this.code = code;
	}

	public int getValue() {
		return value;
	}

	public String getCode() {
		return code;
	}

	public static IconColor getIconColor(int value) {
		for (IconColor iconColor : values()) {
			if (value == iconColor.getValue()) {
				return iconColor;
			}
		}
		return null;
	}
}
