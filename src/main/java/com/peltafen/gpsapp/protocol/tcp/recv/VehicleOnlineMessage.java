package com.peltafen.gpsapp.protocol.tcp.recv;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

//##[0] vehicleId:			INT8; 8byte
//##[1] vehiclePlate:		TEXT; 0 đến 20byte
//##[2] currentLocation: 	LLAS; 8byte
//##[3] vehicleState:		INT4; 4byte
//##[5] driverName:			TEXT; 0 đến 50byte
//##[6] driverPhone:			TEXT; 0 đến 20byte
//##[7] direction:			INT2; 2byte
//##[8] GPSTime:			 	INT4; 4byte
//##[9] vehicleTime:			TIME; 6byte
//##[10] iconCode:			INT4; 4byte
//##[11] privateCode:		TEXT; 0 đến 20byte

public class VehicleOnlineMessage {

	@PropertyIndex(index = 0)
	public long vehicleId;
	
	@PropertyIndex(index = 1)
	public String plate;
	
	@PropertyIndex(index = 2)
	public LatLng currentLocation;

	@PropertyIndex(index = 3)
	public int vehicleState;														//Trạng thái xe (>0: tốt; = 0: mất kết nối thiết bị; <0: lỗi)

	@PropertyIndex(index = 4)
	public int velocity;
	
	@PropertyIndex(index = 5)
	public String driverName;

	@PropertyIndex(index = 6)
	public String driverPhone;

	@PropertyIndex(index = 7)
	public int direction;
		
	@PropertyIndex(index = 8)
	public long gpsTime;

	@PropertyIndex(index = 9)
	public long vehicleTime;										//Thời gian gửi tọa độ

	@PropertyIndex(index = 10)
	public int iconCode;
	
	@PropertyIndex(index = 11)
	public String privateCode;
}
