/*
 * Loads the live positions of a user's vehicles. getVehicleOnline sends the user id with group id
 * 0 through the inherited request call. postExecute parses the reply by hand into a list of online
 * vehicles followed by a list of locked vehicles. The model goes to the listener set in the
 * constructor, or null when no bytes arrived.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.ArrayList;
import java.util.List;

public class GetVehicleOnlineHandler extends RequestExecute {

    private OnReponseListener listener;

    public GetVehicleOnlineHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getVehicleOnline(String id){
        GetVehicleOnlineRequestModel requestModel = new GetVehicleOnlineRequestModel();
        requestModel.userId = id;
        // The group id is fixed at 0 here, so callers cannot pick a vehicle group through this
        // method.
        requestModel.vehicleGroupId = 0;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_VEHICLE_ONELINE;
    }

    @Override
    public void postExecute(byte[] data) {
        GetVehicleOnlineReponseModel reponseModel = null;
        if(data != null) {
            ExtendedByteBuffer buffer = ExtendedByteBuffer.wrap(data);
            reponseModel = new GetVehicleOnlineReponseModel();
            // The reply holds two lists in a row, each led by a signed short count. A count of 2
            // makes the loop call VehicleOnline.parseVehicle twice, and zero or a negative count
            // adds nothing.
            short numberOfVehicle = buffer.getShort();
            reponseModel.vehicles = new ArrayList<>();
            for (int i = 0; i < numberOfVehicle; i++){
                reponseModel.vehicles.add(VehicleOnline.parseVehicle(buffer));
            }
            // numberOfVehicle is reused for the locked-vehicle count, which can only be read once
            // every online vehicle has been parsed off the buffer.
            numberOfVehicle = buffer.getShort();
            reponseModel.lockedVehicles = new ArrayList<>();
            for (int i = 0; i <numberOfVehicle; i++){
                reponseModel.lockedVehicles.add(LockedVehicle.parseLockVehicle(buffer));
            }
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetVehicleOnlineRequestModel {
        @PropertyIndex(index = 0) public String userId;
        @PropertyIndex(index = 1) public int vehicleGroupId;
    }

    public class GetVehicleOnlineReponseModel {
        @PropertyIndex(index = 0) public List<VehicleOnline> vehicles;
        @PropertyIndex(index = 1) public List<LockedVehicle> lockedVehicles;
    }

}
