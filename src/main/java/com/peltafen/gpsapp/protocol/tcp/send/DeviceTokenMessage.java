/*
 * Builds the outgoing DEVICE_TOKEN message, which pairs a user name with a token ID and puts the
 * Android OS code 2 ahead of both.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class DeviceTokenMessage extends SendMessage
{
	private static final byte ANDROID_OS = 2;
	@PropertyIndex(index = 0)
	private byte osType = ANDROID_OS;
	@PropertyIndex(index = 1)
	private String userName;
	@PropertyIndex(index = 2)
	private String tokenID;

	public DeviceTokenMessage(String userName, String tokenID)
	{
		this.userName = userName;
		this.tokenID = tokenID;
	}

	@Override
	public BAMessageType getMessageType()
	{
		return BAMessageType.DEVICE_TOKEN;
	}
}
