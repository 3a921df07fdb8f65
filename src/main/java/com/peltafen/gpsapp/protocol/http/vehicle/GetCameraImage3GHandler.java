/*
 * Asks the server for a 3G camera image of one vehicle. getCameraImage3G fills a request model
 * with the code, plate and permission list and hands it to the inherited request call. postExecute
 * decodes the reply into a model holding a single string, which goes to the listener supplied at
 * construction.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.List;

public class GetCameraImage3GHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetCameraImage3GHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void getCameraImage3G(int xnCode, short status, String vehiclePlate, List<Permission> permissionsList) {
        GetCameraImage3GRequestModel requestModel = new GetCameraImage3GRequestModel();
        requestModel.xnCode = xnCode;
        requestModel.vehiclePlate = vehiclePlate;
        requestModel.permissions = permissionsList;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_CAMERA_IMAGE_3G;
    }

    @Override
    public void postExecute(byte[] data) {
        // When no bytes arrive the listener gets a null model, so callers must check for null
        // before reading cameraImage3G.
        GetCameraImage3GReponseModel reponseModel = null;
        if(data != null) {
            reponseModel = new GetCameraImage3GReponseModel();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetCameraImage3GRequestModel {
        /**
         * Indexes run 0 to 2 in declaration order; renumbering one changes the position metadata
         * attached to that field.
         */
        @PropertyIndex(index = 0) public int xnCode;
        @PropertyIndex(index = 1) public String vehiclePlate;
        @PropertyIndex(index = 2) public List<Permission> permissions;
    }

    public class GetCameraImage3GReponseModel {
        @PropertyIndex(index = 0)
        public String cameraImage3G;
    }
}
