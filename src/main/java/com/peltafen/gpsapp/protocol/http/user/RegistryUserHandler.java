/*
 * Registers a new user by sending a phone number, email, name and referral code, and reports the
 * decoded reply to a listener while a wait dialog covers the screen. Unlike the login handlers, it
 * serializes RegistryUser itself with ByteUtils and runs a new ServiceConnection bound to this
 * handler. The dialog opened in registry is closed on both exits: postExecute on a reply, and
 * handleExeption on failure, which also shows a toast and does not call the listener.
 */
package com.peltafen.gpsapp.protocol.http.user;

import android.app.Activity;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.protocol.http.ServiceConnection;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class RegistryUserHandler extends RequestExecute {
    private OnReponseListener listener;
    private BaseActivity main;

    public RegistryUserHandler(Activity main, OnReponseListener listener) {
        this.listener = listener;
        // The cast throws ClassCastException at construction if the Activity is not a
        // BaseActivity.
        this.main = (BaseActivity) main;
    }

    public void registry(String phone, String email, String name, String referralCode) {
        DialogWaitRequest.show(main);
        RegistryUser registryUser = new RegistryUser();
        // Language is always sent as 0, and clientId reuses the random key kept in Setting.
        registryUser.language = 0;
        registryUser.phone = phone;
        registryUser.email = email;
        registryUser.name = name;
        registryUser.refID = referralCode;
        registryUser.clientId = Setting.get().getRandomKey();
        registryUser.naCode = Setting.COUNTRY_CODE;
        ServiceConnection serviceConnection = new ServiceConnection(this);
        byte[] requestData = ByteUtils.serialize(registryUser);
        serviceConnection.execute(requestData);
    }

    @Override
    public void handleExeption(Exception paramException) {
        DialogWaitRequest.dismiss(main);
        ToastUtils.showToast(main, R.string.not_connected_server);
    }

    @Override
    public void postExecute(byte[] data) {
        // The dismiss comes first so the dialog closes even when the reply is null; the listener
        // then gets a null response.
        DialogWaitRequest.dismiss(main);
        RegistryUserResponse mRegistryUserResp = null;
        if (data != null) {
            mRegistryUserResp = ByteUtils.deserializeObject(new RegistryUserResponse(), data);
        }
        listener.updateResult(0, mRegistryUserResp);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.REGISTRY;
    }

    public class RegistryUserResponse {
        @PropertyIndex(index = 0)
        public byte code;
        @PropertyIndex(index = 1)
        public String message;
        @PropertyIndex(index = 2)
        public long liftbanTime;
        @PropertyIndex(index = 3)
        public String refId;

    }

    /**
     * Private because only registry builds it; its field order is marked by PropertyIndex from 0
     * to 6.
     */
    private class RegistryUser {
        @PropertyIndex(index = 0)
        private short language;
        @PropertyIndex(index = 1)
        private String phone;
        @PropertyIndex(index = 2)
        private String email;
        @PropertyIndex(index = 3)
        private String name;
        @PropertyIndex(index = 4)
        private String refID;
        @PropertyIndex(index = 5)
        private String clientId;
        @PropertyIndex(index = 6)
        private String naCode;
    }
}
