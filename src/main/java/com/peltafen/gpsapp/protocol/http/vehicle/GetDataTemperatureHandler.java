/*
 * Requests temperature readings for one vehicle over a time window. getVehicleTemperature takes
 * the user and company from the login record, adds the plate, start and end times and a minimum
 * temperature, then calls the inherited request. postExecute decodes the reply into a list of
 * ReportTemperature and passes it to the listener fixed at construction.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.ReportTemperature;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.List;

public class GetDataTemperatureHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetDataTemperatureHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    /**
     * startTime, endTime and tempFrom are copied untouched into fromDate, toDate and
     * minTemperature, with no ordering or range check here; an end before the start is sent as is.
     */
    public void getVehicleTemperature(GetLogin getLogin, String vehicle, long startTime, long endTime, double tempFrom) {
        GetDataTemperatureRequest requestModel = new GetDataTemperatureRequest();
        requestModel.userID = getLogin.userId;
        requestModel.vehiclePlate = vehicle;
        requestModel.fromDate = startTime;
        requestModel.toDate = endTime;
        requestModel.companyId = getLogin.companyID;
        requestModel.minTemperature = tempFrom;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_DATA_TEMPERATURE;
    }
    @Override
    public void postExecute(byte[] data) {
        // With null bytes the listener gets a null model, never an empty list.
        GetDataTemperatureReponse reponseModel = null;
        if(data != null) {
            reponseModel = new GetDataTemperatureReponse();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }
    public class GetDataTemperatureRequest {
        @PropertyIndex(index = 0) public String userID;
        @PropertyIndex(index = 1) public String vehiclePlate;
        @PropertyIndex(index = 2) public long fromDate;
        @PropertyIndex(index = 3) public long toDate;
        @PropertyIndex(index = 4) public int companyId;
        @PropertyIndex(index = 5) public double minTemperature;
    }
    public class GetDataTemperatureReponse {
        @PropertyIndex(index = 0) public List<ReportTemperature> temperatures;
    }
}
