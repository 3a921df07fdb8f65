/*
 * Sends user feedback text to the server together with the saved login credentials, and reports
 * the reply to a listener. sentFeedBack fills a FeedBackRequestModel and passes it to the
 * inherited request call, with the request kind taken from getRequestMethod. postExecute turns the
 * reply bytes into a FeedBackResponseModel before calling the listener.
 */
package com.peltafen.gpsapp.protocol.http.user;

import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

public class FeedbackHandler extends RequestExecute {
    private OnReponseListener listener;

    public FeedbackHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void sentFeedBack(GetLogin getLogin, String content) {
        FeedBackRequestModel requestModel = new FeedBackRequestModel();
        requestModel.deviceType = Constants.ANDROID_OS;
        // The feedback type is fixed at 2 for every call; callers cannot choose it.
        requestModel.feedbackType = 2;
        requestModel.userName = getLogin.userName;
        requestModel.passWord = getLogin.password;
        requestModel.content = content;
        super.request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.FEED_BACK;
    }

    @Override
    public void postExecute(byte[] data) {
        // If data is null the listener is still called, with a null model, so listeners must check
        // for null before reading status.
        FeedBackResponseModel reponseModel = null;
        if (data != null) {
            reponseModel = new FeedBackResponseModel();
            ByteUtils.deserializeObject(reponseModel, data);
        }
        listener.updateResult(0, reponseModel);
    }

    /**
     * PropertyIndex numbers run from 0 to 4 without gaps, in declaration order.
     */
    public class FeedBackRequestModel {
        @PropertyIndex(index = 0)
        public byte deviceType;
        @PropertyIndex(index = 1)
        public byte feedbackType;
        @PropertyIndex(index = 2)
        public String userName;
        @PropertyIndex(index = 3)
        public String passWord;
        @PropertyIndex(index = 4)
        public String content;

    }

    public class FeedBackResponseModel {
        @PropertyIndex(index = 0)
        public boolean status;

    }
}
