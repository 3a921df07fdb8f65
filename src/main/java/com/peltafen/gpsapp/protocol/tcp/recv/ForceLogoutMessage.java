/*
 * Forced-logout notice holding a single text field at property index 0.
 */
package com.peltafen.gpsapp.protocol.tcp.recv;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class ForceLogoutMessage {

	@PropertyIndex(index = 0)
	public String msg;
}
