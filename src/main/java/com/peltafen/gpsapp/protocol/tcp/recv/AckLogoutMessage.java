/*
 * Empty type marking a logout acknowledgement; it carries no fields.
 */
package com.peltafen.gpsapp.protocol.tcp.recv;

public class AckLogoutMessage {
}
