/*
 * Lists which of a user's vehicles carry fee notices. getVehicleListHasFeeNotice sends only the
 * user id through the inherited request call. postExecute decodes the reply into a list of
 * VehicleHasNotice, which goes to the listener set in the constructor.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.VehicleHasNotice;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.List;

public class GetVehicleListHasFeeNoticeHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetVehicleListHasFeeNoticeHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getVehicleListHasFeeNotice(String userID){
        GetVehicleListHasFeeNoticeRequestModel requestModel = new GetVehicleListHasFeeNoticeRequestModel();
        requestModel.userID = userID;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_VEHICLE_LIST_HAS_FEE;
    }

    @Override
    public void postExecute(byte[] data) {
        // If no bytes came back the listener gets a null model, not an empty list, so callers need
        // a null check before reading vehicleHasNotice.
        GetVehicleListHasFeeNoticeResponse reponseModel = null;
        if(data != null) {
            reponseModel = new GetVehicleListHasFeeNoticeResponse();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetVehicleListHasFeeNoticeRequestModel{
        @PropertyIndex(index = 0) public String userID;
    }

    public class GetVehicleListHasFeeNoticeResponse{
        @PropertyIndex(index = 0) public List<VehicleHasNotice> vehicleHasNotice;
    }

}
