/*
 * Loads a vehicle's route history for a time range and parses the reply by hand from an
 * ExtendedByteBuffer, unlike the ByteUtils-decoded handlers beside it. getRouteHistory builds the
 * request from the login record, plate and range and calls the inherited request. buildParams adds
 * a route-specific timeout. postExecute reads a distance, a direction string, three counted point
 * lists and a time point in a fixed order, then reports the model to the listener set in the
 * constructor.
 */
package com.peltafen.gpsapp.protocol.http.vehicle;

import com.peltafen.gpsapp.model.GSMPoint;
import com.peltafen.gpsapp.model.StopPoint;
import com.peltafen.gpsapp.model.TimePoint;
import com.peltafen.gpsapp.model.VelocityPoint;
import com.peltafen.gpsapp.protocol.http.HttpConstant;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.Parameter;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.RequestMethodName;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.annotation.PropertyIndex;

import java.util.ArrayList;
import java.util.List;

public class GetRouteHistoryHandler extends RequestExecute {
    private OnReponseListener listener;

    public GetRouteHistoryHandler(OnReponseListener listener) {
        this.listener = listener;
    }

    /**
     * Sets HttpConstant.REQUEST_TIMEOUT_ROUTE on a Parameter from the superclass's buildParams, so
     * route requests get their own timeout.
     */
    @Override
    public Parameter buildParams(String requestParams) {
        super.buildParams(requestParams).setRequestTimeout(HttpConstant.REQUEST_TIMEOUT_ROUTE);
        return super.buildParams(requestParams);
    }

    public void getRouteHistory(GetLogin getLogin, String vehicle, long startTime, long endTime) {
        GetRouteHistoryRequestModel requestModel = new GetRouteHistoryRequestModel();
        requestModel.userID = getLogin.userId;
        requestModel.vehiclePlate = vehicle;
        requestModel.fromDate = startTime;
        requestModel.toDate = endTime;
        requestModel.companyId = getLogin.companyID;
        request(requestModel);
    }

    @Override
    public RequestMethodName getRequestMethod() {
        return RequestMethodName.GET_ROUTE_HISTORY_V2;
    }

    @Override
    public void postExecute(byte[] data) {
        GetRouteHistoryReponseModel reponseModel = null;
        if(data != null) {
            // The reads below must stay in this exact order because each one advances the buffer;
            // reading one field out of turn would shift every later value.
            ExtendedByteBuffer buffer = ExtendedByteBuffer.wrap(data);
            reponseModel = new GetRouteHistoryReponseModel();
            reponseModel.dateKm = buffer.getFloat();
            reponseModel.directionDetail = buffer.getShortString();

            // Each list is prefixed by a signed short count. A count of 3 reads three stop points,
            // while zero or a negative count reads none and leaves the list empty.
            short numberOfStopPoint = buffer.getShort();
            reponseModel.stopPointList = new ArrayList<>();
            for (int i = 0; i < numberOfStopPoint; i++) {
                reponseModel.stopPointList.add(StopPoint.parseStopPoint(buffer));
            }

            short numberOfGsmPoint = buffer.getShort();
            reponseModel.gsmPointList = new ArrayList<>();
            for (int i = 0; i < numberOfGsmPoint; i++) {
                reponseModel.gsmPointList.add(GSMPoint.parseGSMPoint(buffer));
            }

            short numberOfVelocityPoint = buffer.getShort();
            reponseModel.velocityPoints = new ArrayList<>();
            for (int i = 0; i < numberOfVelocityPoint; i++) {
                reponseModel.velocityPoints.add(VelocityPoint.parseVelocityPoint(buffer));
            }

            // The time point is read last, after all three lists, so it is only correct if every
            // earlier count matched the bytes that followed it.
            reponseModel.timePoint = TimePoint.parseTimePoint(buffer);
        }
        listener.updateResult(0,reponseModel);
    }

    public class GetRouteHistoryRequestModel {
        @PropertyIndex(index = 0) public String userID;
        @PropertyIndex(index = 1) public String vehiclePlate;
        @PropertyIndex(index = 2) public long fromDate;
        @PropertyIndex(index = 3) public long toDate;
        @PropertyIndex(index = 4) public int companyId;
    }

    /**
     * Indexes 0 to 5 match the order in which postExecute reads the fields, though the hand
     * parsing here does not consult them.
     */
    public class GetRouteHistoryReponseModel {
        @PropertyIndex(index = 0) public float dateKm;
        @PropertyIndex(index = 1) public String directionDetail = "";
        @PropertyIndex(index = 2) public List<StopPoint> stopPointList;
        @PropertyIndex(index = 3) public List<GSMPoint> gsmPointList;
        @PropertyIndex(index = 4) public List<VelocityPoint> velocityPoints;
        @PropertyIndex(index = 5) public TimePoint timePoint;
    }
}
