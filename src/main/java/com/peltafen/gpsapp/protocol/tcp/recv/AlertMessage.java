package com.peltafen.gpsapp.protocol.tcp.recv;

import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

//## Ghi chú (format tạm)
//
//[idx:0](BYTE) ## Loại cảnh báo; big endian
//[idx:1](INT8) ## ID của xe xuất hiện lỗi; big endian
//[idx:2](TEXT) ## Biển số xe xuất hiện lỗi; 0,20bytes, delimiter "\n"
//[idx:3](TIME) ## Thời gian xuất hiện lỗi; big endian
//[idx:4](LLAS) ## Viduoi kinh do nơi xuất hiện lỗi; 8bytes; big endian
//[idx:5](TEXT) ## Thông tin cảnh báo; 0,255bytes, delimiter "\n"
//[idx:6](TEXT) ## Số xe công ty xuất hiện lỗi; 0,20bytes, delimiter "\n";

public class AlertMessage {

	@PropertyIndex(index = 0)
	public byte warningType;
	
	@PropertyIndex(index = 1)
	public long vehicleId;
	
	@PropertyIndex(index = 2)
	public String vehiclePlate;
	
	@PropertyIndex(index = 3)
	public long timeStart;
	
	@PropertyIndex(index = 4)
	public LatLng location;
	
	@PropertyIndex(index = 5)
	public String warningContent;
	
	@PropertyIndex(index = 6)
	public String vehicleNo;
}
