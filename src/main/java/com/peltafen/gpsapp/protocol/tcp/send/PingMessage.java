/*
 * Builds a PING message that declares no payload fields of its own.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.protocol.tcp.BAMessageType;

public class PingMessage extends SendMessage
{
	@Override
	public BAMessageType getMessageType()
	{
		return BAMessageType.PING;
	}
}
