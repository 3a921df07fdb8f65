/*
 * Company-wide display and timing settings decoded from a binary buffer. getCompanyConfig reads
 * the fields in PropertyIndex order 0 to 22: a short string, three flag bytes, eight ints, seven
 * flag bytes, an int, two flag bytes and a last int. A flag is true only when its byte is above
 * zero, and because a Java byte is signed, raw values 0x80 to 0xFF read as false.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class CompanyConfig {
	@PropertyIndex(index = 0)
	public String cameraImageServer;
	@PropertyIndex(index = 1)
	public boolean enableUseOnlineFromServicesWCF;
	@PropertyIndex(index = 2)
	public boolean enableUpdateVehicleOnlineStopTime;
	@PropertyIndex(index = 3)
	public boolean disableDiplayBGTInfo;
	@PropertyIndex(index = 4)
	public int defaultTimeLossConnect;
	@PropertyIndex(index = 5)
	public int defaultMinTimeLossGPS;
	@PropertyIndex(index = 6)
	public int defaultMaxTimeLossGPS;
	@PropertyIndex(index = 7)
	public int defaultTimeGMSNormal;
	@PropertyIndex(index = 8)
	public int defaultMaxVelocityGray;
	@PropertyIndex(index = 9)
	public int defaultMaxVelocityBlue;
	@PropertyIndex(index = 10)
	public int defaultMaxVelocityOrange;
	@PropertyIndex(index = 11)
	public int defaultMaxVelocityRed;
	@PropertyIndex(index = 12)
	public boolean enableIconStopLongTime;
	@PropertyIndex(index = 13)
	public boolean enableDisplayLatLng;
	@PropertyIndex(index = 14)
	public boolean enableDisplayKmGPS;
	@PropertyIndex(index = 15)
	public boolean enableTotalKmTotaKmAccumulation;
	@PropertyIndex(index = 16)
	public boolean enableDisplayDoorStatus;
	@PropertyIndex(index = 17)
	public boolean useRegionPanto;
	@PropertyIndex(index = 18)
	public boolean enableShowWarning;
	
	@PropertyIndex(index = 19)
	public int refreshTimeWarning;
	
	@PropertyIndex(index = 20)
	public boolean enablePrinterLine;
	@PropertyIndex(index = 21)
	public boolean enableTotalKmTotaKmAccumulationFromWCFMem;
	
	/**
	 * getCompanyConfig always overwrites this 0, so the 0 holds only for instances created with
	 * new CompanyConfig() and not filled in.
	 */
	@PropertyIndex(index = 22)
	public int periodGetFeeStatus = 0;
	
	/**
	 * Reads strictly in sequence with no count or version check, so the buffer must sit at the
	 * record's start, and a layout change on either side shifts every later field.
	 */
	public static CompanyConfig getCompanyConfig(ExtendedByteBuffer buffer) {
		CompanyConfig model = new CompanyConfig();
		model.cameraImageServer = buffer.getShortString();
		model.enableUseOnlineFromServicesWCF = buffer.getByte() > 0;
		model.enableUpdateVehicleOnlineStopTime = buffer.getByte() > 0;
		model.disableDiplayBGTInfo = buffer.getByte() > 0;
		model.defaultTimeLossConnect = buffer.getInt();
		model.defaultMinTimeLossGPS = buffer.getInt();
		model.defaultMaxTimeLossGPS = buffer.getInt();
		model.defaultTimeGMSNormal = buffer.getInt();
		model.defaultMaxVelocityGray = buffer.getInt();
		model.defaultMaxVelocityBlue = buffer.getInt();
		model.defaultMaxVelocityOrange = buffer.getInt();
		model.defaultMaxVelocityRed = buffer.getInt();
		model.enableIconStopLongTime = buffer.getByte() > 0;
		model.enableDisplayLatLng = buffer.getByte() > 0;
		model.enableDisplayKmGPS = buffer.getByte() > 0;
		model.enableTotalKmTotaKmAccumulation = buffer.getByte() > 0;
		model.enableDisplayDoorStatus = buffer.getByte() > 0;
		model.useRegionPanto = buffer.getByte() > 0;
		model.enableShowWarning = buffer.getByte() > 0;
		// refreshTimeWarning is the lone int between the two runs of flags.
		model.refreshTimeWarning = buffer.getInt();
		model.enablePrinterLine = buffer.getByte() > 0;
		model.enableTotalKmTotaKmAccumulationFromWCFMem = buffer.getByte() > 0;
		model.periodGetFeeStatus = buffer.getInt();
		return model;
	}
}
