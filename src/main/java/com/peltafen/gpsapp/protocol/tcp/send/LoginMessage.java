/*
 * Builds the LOGIN request from a protocol version and a stored GetLogin record. It copies the
 * credentials, device key and token from that record and adds a GPS system key and the Android OS
 * code 2.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.constant.SystemKey;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class LoginMessage extends SendMessage
{
	private static final byte ANDROID_OS = 2;

	@PropertyIndex(index = 0)
	private int version;
	@PropertyIndex(index = 1)
	private String userName;
	@PropertyIndex(index = 2)
	private String password;
	@PropertyIndex(index = 3)
	private byte systemKey;
	@PropertyIndex(index = 4)
	private String deviceKey;
	@PropertyIndex(index = 5)
	public byte osType;
	@PropertyIndex(index = 6)
	public String tokenID;

	public LoginMessage(int version, GetLogin getLogin)
	{
		this.version = version;
		userName = getLogin.userName;
		password = getLogin.password;
		// The byte sent is the ordinal of SystemKey.GPS, so reordering that enum's constants
		// changes what the server receives.
		systemKey = (byte) SystemKey.GPS.ordinal();
		deviceKey = getLogin.deviceKey;
		osType = ANDROID_OS;
		tokenID = getLogin.tokenID;
	}

	@Override
	public BAMessageType getMessageType()
	{
		return BAMessageType.LOGIN;
	}
}
