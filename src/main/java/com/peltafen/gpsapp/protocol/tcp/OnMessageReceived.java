/*
 * Contract between the TCP receive thread and a message processor: raw chunks, timeouts,
 * connection state, keep-alive hook and server address.
 */
package com.peltafen.gpsapp.protocol.tcp;

import android.net.NetworkInfo;

import com.peltafen.gpsapp.base.BaseActivity;

public interface OnMessageReceived {
	public <T> void messageReceived(byte[] message) throws Exception;

	public void onFinishReceived();

	public void onHandleTimeout(BAMessage handleMessage);

	public BaseActivity getBaseActivity();

	public IKeepAliveTcp getIKeepAliveTcp();

	public NetAddress getNetAddress();

	public void onConnectionState(NetworkInfo.State state, BAMessage message);
}
