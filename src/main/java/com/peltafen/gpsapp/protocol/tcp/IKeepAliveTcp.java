/*
 * Callback the receive loop invokes when its send queue is empty.
 */
package com.peltafen.gpsapp.protocol.tcp;

public interface IKeepAliveTcp {
	void onKeepAlive() throws Exception;
}
