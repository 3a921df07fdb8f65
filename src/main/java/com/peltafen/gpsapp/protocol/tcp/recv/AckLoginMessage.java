package com.peltafen.gpsapp.protocol.tcp.recv;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

//
//loginResult       RETN; 1byte
//userIntId         INT4; 4byte
//BinarySession     BINA; 32byte
//message           TEXT; 0 đến 255byte

//## loginResult:                                      1byte
//## BYTE; 0(Đăng nhập thất bại)/1(Đăng nhập thành công);
//## userIntId:                                        4byte
//## ID số nguyên của user
//## BinarySession:                                    32byte
//## message:                                          0 đến 255byte
//## Thông báo

public class AckLoginMessage {

	@PropertyIndex(index = 0)
	public boolean loginStatus;
	
	@PropertyIndex(index = 1)
	public String userId;
	
	@PropertyIndex(index = 2)
	public String sessionKey;
	
	@PropertyIndex(index = 3)
	public String message;
}
