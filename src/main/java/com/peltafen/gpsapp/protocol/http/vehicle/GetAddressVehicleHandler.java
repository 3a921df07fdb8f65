/*
 * Looks up a street address for a map coordinate. getAddressVehicle wraps a LatLng in a request
 * model and passes it to the inherited request call. postExecute later turns the reply bytes into
 * a GetAddressVehicleReponse for the listener given at construction. The listener is the only
 * state, and it is fixed when the handler is built.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;
import com.google.android.gms.maps.model.LatLng;

public class GetAddressVehicleHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetAddressVehicleHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getAddressVehicle(LatLng location){
        GetAddressVehicleRequest requestModel = new GetAddressVehicleRequest();
        requestModel.location = location;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_ADDRESS_VIHICLE;
    }

    @Override
    public void postExecute(byte[] data) {
        // A null byte array skips deserialization, so the listener receives a null model rather
        // than an empty one; the first argument is 0 either way.
        GetAddressVehicleReponse reponseModel = null;
        if(data != null) {
            reponseModel = new GetAddressVehicleReponse();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetAddressVehicleRequest {
        @PropertyIndex(index = 0)
        public LatLng location;
    }

    public class GetAddressVehicleReponse {
        @PropertyIndex(index = 0)
        public short building;
        @PropertyIndex(index = 1)
        public String road;
        @PropertyIndex(index = 2)
        public String commune;
        @PropertyIndex(index = 3)
        public String district;
        @PropertyIndex(index = 4)
        public String province;
    }
}
