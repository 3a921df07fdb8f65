/*
 * Holds one camera image record: address, creation time, channel, image link and location.
 * parseImageCamera reads them in PropertyIndex order, and each read advances the buffer, so that
 * sequence must match the incoming layout for the fields to line up.
 */
package com.peltafen.gpsapp.model;

import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

public class ImageCamera {
	@PropertyIndex(index = 0)
	public String address = "";
	@PropertyIndex(index = 1)
	public long createdDate;
	@PropertyIndex(index = 2)
	public String channel;
	@PropertyIndex(index = 3)
	public String imageLink;
	@PropertyIndex(index = 4)
	public LatLng location;

	public static ImageCamera parseImageCamera(ExtendedByteBuffer byteBuffer) {

		ImageCamera result = new ImageCamera();

		result.address = byteBuffer.getShortString();
		result.createdDate = byteBuffer.getLong();
		result.channel = byteBuffer.getShortString();
		result.imageLink = byteBuffer.getShortString();
		result.location = byteBuffer.getLatLng();

		return result;
	}

}
