/*
 * Fetches camera snapshots for one vehicle. getCameraImage copies company, code and permissions
 * from the login record, adds the plate and a day offset, and passes the model to the inherited
 * request call. postExecute decodes the reply bytes into a status byte plus a list of ImageCamera
 * and reports it to the listener set in the constructor. getLogin must therefore be non-null and
 * filled in before the call.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.ImageCamera;
import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.List;

public class GetCameraImageHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetCameraImageHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    /**
     * dateBefore lands in the model's dayBefore field unchanged; no conversion between a date and
     * a day count happens here.
     */
    public void getCameraImage(GetLogin getLogin, long dateBefore, String vehicle) {
        GetCameraImageRequestModel requestModel = new GetCameraImageRequestModel();
        requestModel.companyID = getLogin.companyID;
        requestModel.xnCode = getLogin.xnCode;
        requestModel.dayBefore = dateBefore;
        requestModel.vehiclePlate = vehicle;
        requestModel.permissions = getLogin.permissionsList;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_CAMERA_IMAGE_V2;
    }

    @Override
    public void postExecute(byte[] data) {
        // A null reply becomes a null model for the listener, so the status byte is only available
        // when bytes were decoded.
        GetCameraImageReponseModel reponseModel = null;
        if(data != null) {
            reponseModel = new GetCameraImageReponseModel();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetCameraImageRequestModel {
        @PropertyIndex(index = 0) public int companyID;
        @PropertyIndex(index = 1) public int xnCode;
        @PropertyIndex(index = 2) public long dayBefore;
        @PropertyIndex(index = 3) public String vehiclePlate;
        @PropertyIndex(index = 4) public List<Permission> permissions;
    }

    public class GetCameraImageReponseModel {
        @PropertyIndex(index = 0) public byte status;
        @PropertyIndex(index = 1) public List<ImageCamera> imageCameras;
    }
}
