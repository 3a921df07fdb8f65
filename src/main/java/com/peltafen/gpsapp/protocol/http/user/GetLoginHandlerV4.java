/*
 * Performs the newer login exchange. It sends the same credentials, build number and OS marker as
 * GetLoginHandler, plus the Android release string and device name. login fills the request and
 * hands it to the inherited request call under GET_LOGIN_V4. postExecute decodes the reply into
 * GetLoginHandler's static response model with the same sequence of reads, so any change to the
 * reply layout must be made in both parsers.
 */
package com.peltafen.gpsapp.protocol.http.user;

import android.os.Build;

import com.peltafen.gpsapp.constant.Constants;
import com.peltafen.gpsapp.model.CompanyConfig;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.model.VehicleOnline;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.ArrayList;

public class GetLoginHandlerV4 extends RequestExecute {
    private OnReponseListener listener;

    public GetLoginHandlerV4(OnReponseListener listener) {
        this.listener = listener;
    }

    public void login(int version, GetLogin getLogin) {
        GetLoginRequestModel requestModel = new GetLoginRequestModel();
        requestModel.buildVersion = version;
        requestModel.userName = getLogin.userName;
        requestModel.password = getLogin.password;
        requestModel.systemKey = getLogin.systemKey;
        // The vehicle group is fixed at 0, as in the older login.
        requestModel.vehicleGroupId = 0;
        requestModel.osType = Constants.ANDROID_OS;
        // Build.VERSION.RELEASE is the user-visible Android version string and Build.DEVICE the
        // device name, both read from the running phone.
        requestModel.versionRelease = Build.VERSION.RELEASE;
        requestModel.deviceName = Build.DEVICE;
        super.request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_LOGIN_V4;
    }

    @Override
    public void postExecute(byte[] data) {
        // When data is null the listener receives null instead of a model.
        GetLoginHandler.GetLoginReponseModel reponseModel = null;
        if (data != null) {
            ExtendedByteBuffer eB = ExtendedByteBuffer.wrap(data);
            reponseModel = new GetLoginHandler.GetLoginReponseModel();
            reponseModel.status = eB.getByte();
            reponseModel.companyID = eB.getInt();
            reponseModel.companyType = eB.getInt();
            reponseModel.fullName = eB.getShortString();

            // Each list is prefixed by a signed short count. For example, a count of 2 here reads
            // two ints, 8 bytes, and a negative count reads nothing.
            int count = eB.getShort();
            reponseModel.permissions = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                reponseModel.permissions.add(new Permission(eB.getInt()));
            }
            reponseModel.userId = eB.getShortString();
            reponseModel.userType = eB.getInt();
            reponseModel.xnCode = eB.getInt();
            count = eB.getShort();
            reponseModel.vehicles = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                reponseModel.vehicles.add(VehicleOnline.parseVehicle(eB));
            }
            reponseModel.companyConfigs = CompanyConfig.getCompanyConfig(eB);
            count = eB.getShort();
            reponseModel.lockedVehicles = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                reponseModel.lockedVehicles.add(LockedVehicle.parseLockVehicle(eB));
            }
            // This is the last field of the reply; nothing after it is read.
            reponseModel.isValidatePhone = eB.getBoolean();
        }
        listener.updateResult(0, reponseModel);
    }

    public class GetLoginRequestModel {
        @PropertyIndex(index = 0)
        public int buildVersion;
        @PropertyIndex(index = 1)
        public String userName;
        @PropertyIndex(index = 2)
        public String password;
        @PropertyIndex(index = 3)
        public byte systemKey;
        @PropertyIndex(index = 4)
        public int vehicleGroupId;
        @PropertyIndex(index = 5)
        public byte osType;
        /**
         * Fields 6 and 7 extend the older request layout, whose indexes 0 to 5 hold the same
         * fields in the same order.
         */
        @PropertyIndex(index = 6)
        public String versionRelease;
        @PropertyIndex(index = 7)
        public String deviceName;

    }
}
