package com.peltafen.gpsapp.protocol.tcp;

import com.peltafen.gpsapp.constant.CipherType;

/**
 * Describes a message type: its id, received class and cipher.
 */
public interface IMessageType {
	int getId();

	/**
	 * Null means messages of this type are dropped without decoding.
	 */
	Class<?> getReceivedClass();

	CipherType getCipherType();

}
