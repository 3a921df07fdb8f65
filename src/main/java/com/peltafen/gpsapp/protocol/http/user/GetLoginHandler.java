/*
 * Performs the login exchange. login builds a request from the saved credentials, the app build
 * number and the Android OS marker, then hands it to the inherited request call. postExecute reads
 * the server's binary reply field by field from an ExtendedByteBuffer, in a fixed order, into a
 * GetLoginReponseModel for the listener. The reply model is static and GetLoginHandlerV4 builds it
 * too, so both parsers read the same layout.
 */
package com.peltafen.gpsapp.protocol.http.user;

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
import java.util.List;

public class GetLoginHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetLoginHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    public void login(int version, GetLogin getLogin) {
        GetLoginRequestModel requestModel = new GetLoginRequestModel();
        requestModel.buildVersion = version;
        requestModel.userName = getLogin.userName;
        requestModel.password = getLogin.password;
        requestModel.systemKey = getLogin.systemKey;
        // The vehicle group is always sent as 0, whatever the login data holds.
        requestModel.vehicleGroupId = 0;
        requestModel.osType = Constants.ANDROID_OS;
        super.request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_LOGIN_V3;
    }

    @Override
    public void postExecute(byte[] data) {
        // A null reply still reaches the listener, as a null model.
        GetLoginReponseModel reponseModel = null;
        if (data != null) {
            // Each read advances the buffer, so the order of calls below must match the server's
            // layout exactly; one wrong width shifts every later field.
            ExtendedByteBuffer eB = ExtendedByteBuffer.wrap(data);
            reponseModel = new GetLoginReponseModel();
            reponseModel.status = eB.getByte();
            reponseModel.companyID = eB.getInt();
            reponseModel.companyType = eB.getInt();
            reponseModel.fullName = eB.getShortString();

            // Each list is prefixed by a count read as a signed short. A count of 3 makes the loop
            // read three more ints, 12 bytes; a count of zero or below reads nothing and leaves
            // the list empty.
            int count = eB.getShort();
            reponseModel.permissions = new ArrayList<Permission>();
            for (int i = 0; i < count; i++) {
                reponseModel.permissions.add(new Permission(eB.getInt()));
            }
            reponseModel.userId = eB.getShortString();
            reponseModel.userType = eB.getInt();
            reponseModel.xnCode = eB.getInt();
            count = eB.getShort();
            reponseModel.vehicles = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // VehicleOnline.parseVehicle and the other nested parsers read from the same
                // buffer, so they decide how many bytes each entry uses.
                reponseModel.vehicles.add(VehicleOnline.parseVehicle(eB));
            }
            reponseModel.companyConfigs = CompanyConfig.getCompanyConfig(eB);
            count = eB.getShort();
            reponseModel.lockedVehicles = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                reponseModel.lockedVehicles.add(LockedVehicle.parseLockVehicle(eB));
            }
            // The phone-validation flag is the last field read; any bytes after it are ignored.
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

    }

    /**
     * Static so that other classes, such as GetLoginHandlerV4, can create it without a
     * GetLoginHandler instance. postExecute fills it by direct reads rather than through the
     * PropertyIndex numbers.
     */
    public static class GetLoginReponseModel {
        @PropertyIndex(index = 0)
        public byte status;
        @PropertyIndex(index = 1)
        public int companyID;
        @PropertyIndex(index = 2)
        public int companyType;
        @PropertyIndex(index = 3)
        public String fullName;
        @PropertyIndex(index = 4)
        public List<Permission> permissions;
        @PropertyIndex(index = 5)
        public String userId;
        @PropertyIndex(index = 6)
        public int userType;
        @PropertyIndex(index = 7)
        public int xnCode;
        @PropertyIndex(index = 8)
        public List<VehicleOnline> vehicles;
        @PropertyIndex(index = 9)
        public CompanyConfig companyConfigs;
        @PropertyIndex(index = 10)
        public List<LockedVehicle> lockedVehicles;
        @PropertyIndex(index = 11)
        public boolean isValidatePhone = false;
    }
}
