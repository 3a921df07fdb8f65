/*
 * Pairs an old phone number with a new one, both set by the only constructor.
 */
package com.peltafen.gpsapp.model;

public class ConvertPhone {
	public String oldPhoneNumber = "";
	public String newPhoneNumber = "";

	public ConvertPhone(String oldPhoneNumber, String newPhoneNumber) {
		this.oldPhoneNumber = oldPhoneNumber;
		this.newPhoneNumber = newPhoneNumber;
	}

}
