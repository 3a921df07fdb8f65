package com.peltafen.gpsapp.protocol.tcp.recv;

//# không có thân
public class KeepAliveMessage {
}
