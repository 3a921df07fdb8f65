package com.peltafen.gpsapp.protocol.tcp.recv;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

//## Nội dung trả về
//## [0] loginResult:    BYTE, 1byte …
//## [1] userIntId:      INT4, 4byte …
//## [2] BinarySession:  BINA, 32byte …
//## [3] message:        TEXT, 0 đến
//## 255byte
public class AckReloginMessage {

	@PropertyIndex(index = 0)
	public boolean loginStatus;
	
	@PropertyIndex(index = 1)
	public String userId;
	
	@PropertyIndex(index = 2)
	public String sessionKey;
	
	@PropertyIndex(index = 3)
	public String message;	
}
