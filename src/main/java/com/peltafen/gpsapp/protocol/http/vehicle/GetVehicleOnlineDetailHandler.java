/*
 * Gets the live detail of one vehicle. getVehicleDetail sends the user id and plate through the
 * inherited request call. postExecute decodes the reply into two vehicle records plus trip
 * counters and measurements for the listener set at construction.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.VehicleHTN;
import com.peltafen.gpsapp.model.VehicleNL;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class GetVehicleOnlineDetailHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetVehicleOnlineDetailHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getVehicleDetail(String userID, String vehiclePlate){
        GetVehicleDetailRequestModel requestModel = new GetVehicleDetailRequestModel();
        requestModel.userID = userID;
        requestModel.vehiclePlate = vehiclePlate;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_VEHICLE_ONLINE_DETAIL;
    }

    @Override
    public void postExecute(byte[] data) {
        // A null byte array gives the listener a null model; otherwise ByteUtils.deserializeObject
        // fills a new model in place.
        GetVehicleDetailReponseModel reponseModel = null;
        if(data != null) {
            reponseModel = new GetVehicleDetailReponseModel();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetVehicleDetailRequestModel {
        @PropertyIndex(index = 0) public String userID;
        @PropertyIndex(index = 1) public String vehiclePlate;
    }

    /**
     * Fields carry indexes 0 to 7 in declaration order; vehicleHTN and vehicleNL are model
     * objects, while the rest are plain counters and measurements.
     */
    public class GetVehicleDetailReponseModel {
        @PropertyIndex(index = 0) public VehicleHTN vehicleHTN;
        @PropertyIndex(index = 1) public VehicleNL vehicleNL;
        @PropertyIndex(index = 2) public short speedOverCount;
        @PropertyIndex(index = 3) public short stopCount;
        /**
         * stopTime is an int and totalKm a float, and this handler applies no unit conversion to
         * either.
         */
        @PropertyIndex(index = 4) public int stopTime;
        @PropertyIndex(index = 5) public float totalKm;
        @PropertyIndex(index = 6) public int percenInternalBattery;
        @PropertyIndex(index = 7) public float temperature;
    }
}
