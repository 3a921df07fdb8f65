/*
 * Fetches a fee message for one vehicle. getVehicleFeeDetail puts the user id and plate into a
 * request model for the inherited request call. postExecute decodes the reply into a single
 * feeMessage string and hands it to the listener chosen at construction.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class GetVehicleFeeDetailHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetVehicleFeeDetailHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getVehicleFeeDetail(String userId,  String vehicle){
        GetVehicleFeeDetailRequestModel requestModel = new GetVehicleFeeDetailRequestModel();
        requestModel.userID = userId;
        requestModel.vehiclePlate = vehicle;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_FEE_DETAIL;
    }

    @Override
    public void postExecute(byte[] data) {
        // Null reply bytes reach the listener as a null model, with 0 as the first argument
        // regardless.
        GetVehicleFeeDetailReponse reponseModel = null;
        if(data != null) {
            reponseModel = new GetVehicleFeeDetailReponse();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetVehicleFeeDetailRequestModel{
        @PropertyIndex(index = 0) public String userID;
        @PropertyIndex(index = 1) public String vehiclePlate;
    }

    /**
     * The reply model holds just one field, feeMessage, at index 0.
     */
    public class GetVehicleFeeDetailReponse{
        @PropertyIndex(index = 0) public String feeMessage;
    }
}
