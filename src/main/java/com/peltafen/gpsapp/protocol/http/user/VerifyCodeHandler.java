/*
 * Sends a phone verification code with the chosen password to the server, and passes the reply to
 * the listener without decoding it. verify serializes VerifyRequest with ByteUtils and runs a new
 * ServiceConnection bound to this handler, rather than using the inherited request call.
 */
package com.peltafen.gpsapp.protocol.http.user;

import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.protocol.http.ServiceConnection;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class VerifyCodeHandler extends RequestExecute {
    private OnReponseListener listener;

    public VerifyCodeHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void verify(String phone, String verifyCode, String pass) {
        VerifyRequest request = new VerifyRequest();
        request.verifyCode = verifyCode;
        request.naCode = Setting.COUNTRY_CODE;
        request.phone = phone;
        request.password = pass;
        // RegistryUserHandler sends the same Setting key as clientId.
        request.randomKey = Setting.get().getRandomKey();
        ServiceConnection serviceConnection = new ServiceConnection(this);
        byte[] requestData = ByteUtils.serialize(request);
        serviceConnection.execute(requestData);
    }

    @Override
    public void postExecute(byte[] data) {

        // The raw byte array, possibly null, goes to the listener as it is, so the caller must
        // parse it.
        listener.updateResult(0, data);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.VALIDATE;
    }

    /**
     * Private because only verify builds it; its five fields are indexed 0 to 4 in declaration
     * order.
     */
    private class VerifyRequest {
        @PropertyIndex(index = 0)
        protected String verifyCode;
        @PropertyIndex(index = 1)
        protected String naCode;
        @PropertyIndex(index = 2)
        protected String phone;
        @PropertyIndex(index = 3)
        protected String password;
        @PropertyIndex(index = 4)
        protected String randomKey;
    }
}
