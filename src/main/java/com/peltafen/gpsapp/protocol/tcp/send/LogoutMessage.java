/*
 * Builds the LOGOUT message, whose only indexed payload field is the device key.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class LogoutMessage extends SendMessage
{
	@PropertyIndex(index = 0)
	private String deviceKey;

	public LogoutMessage(String deviceKey)
	{
		this.deviceKey = deviceKey;
	}

	@Override
	public BAMessageType getMessageType()
	{
		return BAMessageType.LOGOUT;
	}
}
