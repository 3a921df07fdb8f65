/*
 * Pairs a server type number with the raw bytes received.
 */
package com.peltafen.gpsapp.protocol.tcp;

public class RecvInfo {
	public int serverType;
	public byte[] receivedData;
}
