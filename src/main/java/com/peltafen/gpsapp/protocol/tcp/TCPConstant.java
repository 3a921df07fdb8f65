/*
 * TCP timing values; the receive loop sleeps TIME_LOOP_WAITING_DATA milliseconds per pass.
 */
package com.peltafen.gpsapp.protocol.tcp;

public class TCPConstant {
	public static final int TIME_LOOP_WAITING_DATA = 200;
	public static final int PING_DELAY = 5 * 1000;// ms
	public static final int TIMEOUT_CONNECT = 10000;
}
