package com.peltafen.gpsapp.protocol.tcp.recv;

//# Device Token
public class AckDeviceTokenMessage {
}
