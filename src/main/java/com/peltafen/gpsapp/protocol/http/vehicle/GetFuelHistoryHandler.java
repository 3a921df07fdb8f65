/*
 * Retrieves fuel level history for one vehicle between two times. getFuelHistory builds a request
 * from the login record and the given plate and range, and the inherited request call sends it.
 * postExecute decodes the reply into a start time, a list of AddedTime and two lists of litre
 * values. It then hands the model to the listener set in the constructor.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.AddedTime;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.List;

public class GetFuelHistoryHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetFuelHistoryHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    /**
     * This sends getLogin.id, an int, as userID, while the temperature and route requests send the
     * String userId.
     */
    public void getFuelHistory(GetLogin getLogin, String vehicle, long fromTime, long toTime) {
        GetFuelHistoryRequestModel requestModel = new GetFuelHistoryRequestModel();
        requestModel.userID = getLogin.id;
        requestModel.vehiclePlate = vehicle;
        requestModel.fromDateTime = fromTime;
        requestModel.toDateTime = toTime;
        requestModel.companyId = getLogin.companyID;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_FUEL_HISTORY;
    }

    @Override
    public void postExecute(byte[] data) {
        // Null reply bytes give the listener a null model; otherwise a fresh model is filled in
        // place by ByteUtils.deserializeObject.
        GetFuelHistoryReponseModel reponseModel = null;
        if(data != null) {
            reponseModel = new GetFuelHistoryReponseModel();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetFuelHistoryRequestModel {
        @PropertyIndex(index = 0) public int userID;
        @PropertyIndex(index = 1) public String vehiclePlate;
        @PropertyIndex(index = 2) public long fromDateTime;
        @PropertyIndex(index = 3) public long toDateTime;
        @PropertyIndex(index = 4) public int companyId;
    }

    public class GetFuelHistoryReponseModel {
        @PropertyIndex(index = 0) public long startTime;
        @PropertyIndex(index = 1) public List<AddedTime> addedTimes;
        /**
         * numberOfLiter and numberOfLiterTwos are separate lists of Double, and nothing here ties
         * their lengths to each other or to addedTimes.
         */
        @PropertyIndex(index = 2) public List<Double> numberOfLiter;
        @PropertyIndex(index = 3) public List<Double> numberOfLiterTwos;
    }
}
