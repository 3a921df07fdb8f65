/*
 * Logs a device out by sending its device key to the server and passing a one-byte status reply to
 * the listener. requestLogout hands the request model to the inherited request call under
 * GET_LOGOUT, and postExecute decodes the reply.
 */
package com.peltafen.gpsapp.protocol.http.user;

import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class GetLogoutHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetLogoutHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void requestLogout(String deviceKey) {
        GetLogoutRequestModel requestModel = new GetLogoutRequestModel();
        requestModel.deviceKey = deviceKey;
        super.request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_LOGOUT;
    }

    @Override
    public void postExecute(byte[] data) {
        // Only the first byte of the reply is read; when data is null the listener gets a null
        // model instead.
        GetLogoutReponseModel reponseModel = null;
        if (data != null) {
            ExtendedByteBuffer eB = ExtendedByteBuffer.wrap(data);
            reponseModel = new GetLogoutReponseModel();
            reponseModel.status = eB.getByte();
        }
        listener.updateResult(0, reponseModel);
    }

    /**
     * The request carries the device key alone, at index 0.
     */
    public class GetLogoutRequestModel {
        @PropertyIndex(index = 0)
        public String deviceKey;

    }

    public class GetLogoutReponseModel {
        @PropertyIndex(index = 0)
        public byte status;

    }
}
