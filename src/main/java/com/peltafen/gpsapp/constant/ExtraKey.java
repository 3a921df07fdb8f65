/*
 * String keys used to pass values between screens.
 */
package com.peltafen.gpsapp.constant;

public class ExtraKey {

	public final static String NAVIGATION_FORWARD = "NAVIGATION_FORWARD";
	public static final String DEVICE_TOKEN = "DEVICE_TOKEN";
}
