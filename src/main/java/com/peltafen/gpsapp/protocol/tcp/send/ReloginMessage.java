/*
 * Builds the RELOGIN message from a stored GetLogin record. It carries only the user name,
 * password and device key, without the version, system key, OS type or token that LoginMessage
 * adds.
 */
package com.peltafen.gpsapp.protocol.tcp.send;

import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class ReloginMessage extends SendMessage
{
	@PropertyIndex(index = 0)
	private String userName;
	@PropertyIndex(index = 1)
	private String password;
	@PropertyIndex(index = 2)
	private String deviceKey;

	public ReloginMessage(GetLogin getLogin)
	{
		this.userName = getLogin.userName;
		this.password = getLogin.password;
		this.deviceKey = getLogin.deviceKey;
	}

	@Override
	public BAMessageType getMessageType()
	{
		return BAMessageType.RELOGIN;
	}
}
