/*
 * Runs GpsServer in process on a fixed clock and calls its HTTP API the way the app does. call
 * serializes a request model with ByteUtils and encodes it into the request parameter. It posts
 * the request with ServiceUtils, decodes the reply and hands it to the handler's postExecute,
 * whose listener stores the parsed model in result. One test walks the login status codes for
 * several accounts and build numbers. The other checks that the lists in a route-history reply
 * index into the points of its encoded polyline.
 */
package gpsserver;

import com.peltafen.gpsapp.model.GSMPoint;
import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.model.StopPoint;
import com.peltafen.gpsapp.protocol.http.HttpConstant;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.Parameter;
import com.peltafen.gpsapp.protocol.http.RequestExecute;
import com.peltafen.gpsapp.protocol.http.ServiceUtils;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandler;
import com.peltafen.gpsapp.protocol.http.user.GetLoginHandlerV4;
import com.peltafen.gpsapp.protocol.http.vehicle.GetRouteHistoryHandler;
import com.peltafen.gpsapp.utils.ByteUtils;
import com.peltafen.gpsapp.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's HTTP rules, asked and read with the app's own request models, ServiceUtils and
 * handler parsers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the server needs none of the app's start-up
public class HttpApiTest {

    private GpsServer server;
    /**
     * Overwritten by every call; call reads it right after postExecute, so the listener must run
     * before postExecute returns.
     */
    private Object result;
    private final OnReponseListener listener = new OnReponseListener() {
        @Override
        public <T> void updateResult(int requestcode, T obj) {
            result = obj;
        }
    };

    @Before
    public void setUp() throws Exception {
        // 10:00 local time (UTC+7)
        server = new GpsServer(GpsServer.DEFAULT_DATA, Clock.fixed(Instant.parse("2026-03-10T03:00:00Z"), ZoneOffset.UTC));
        // The fixed clock keeps server.now() constant, so the route window built from it covers
        // the same data in every run.
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T call(RequestExecute handler, Object request) throws Exception {
        // as RequestExecute.buildParams builds it, with the address Application.initializeIPConfig stores
        Parameter parameter = new Parameter();
        HashMap<String, String> fields = new HashMap<>();
        fields.put(HttpConstant.REQ_PARAM, ServiceUtils.httpEnCodeV2(ByteUtils.serialize(request)));
        parameter.setParameters(fields);
        parameter.setUrl("http://gps.example:9985/api");
        // The method name comes from the handler itself, so each call reaches the operation the
        // handler's parser expects.
        parameter.setMethodName(handler.getRequestMethod().getName());
        parameter.setRequestMethod(Parameter.RequestMethod.POST);
        // httpDeCodeV2 undoes the encoding that httpEnCodeV2 applies to the request.
        handler.postExecute(ServiceUtils.httpDeCodeV2(ServiceUtils.getServiceByPost(parameter)));
        return (T) result;
    }

    private GetLoginHandler.GetLoginReponseModel login(int build, String userName, String password) throws Exception {
        GetLoginHandlerV4 handler = new GetLoginHandlerV4(listener);
        GetLoginHandlerV4.GetLoginRequestModel request = handler.new GetLoginRequestModel();
        request.buildVersion = build;
        request.userName = userName;
        request.password = password;
        request.systemKey = 1;
        request.osType = 2;
        return call(handler, request);
    }

    @Test
    public void loginAnswersEachUserState() throws Exception {
        GetLoginHandler.GetLoginReponseModel demo = login(83, "demo", "demo123");
        assertEquals(1, demo.status);
        assertEquals(6, demo.vehicles.size());
        assertEquals(1, demo.lockedVehicles.size());
        assertFalse(demo.isValidatePhone);
        boolean routeHistory = false;
        for (Permission p : demo.permissions) {
            // |= keeps true once any permission has ID 6, the one
            // routeHistoryListsMatchThePolylinePoints relies on.
            routeHistory |= p.permissionID == 6;
        }
        assertTrue(routeHistory);

        GetLoginHandler.GetLoginReponseModel newPhone = login(83, "newphone", "phone123");
        assertEquals(1, newPhone.status);
        assertTrue(newPhone.isValidatePhone);

        // With build 83: status 2 for a wrong password and 4 for the locked account. Builds 50 and
        // 30 get 3 and 5 even with the right password, so the build is judged as well as the
        // credentials.
        assertEquals(2, login(83, "demo", "wrong").status);
        assertEquals(4, login(83, "locked", "locked123").status);
        assertEquals(3, login(50, "demo", "demo123").status);
        assertEquals(5, login(30, "demo", "demo123").status);
    }

    @Test
    public void routeHistoryListsMatchThePolylinePoints() throws Exception {
        GetRouteHistoryHandler handler = new GetRouteHistoryHandler(listener);
        GetRouteHistoryHandler.GetRouteHistoryRequestModel request = handler.new GetRouteHistoryRequestModel();
        request.userID = "U1001";
        request.vehiclePlate = "51D-135.79"; // the taxi: stops and GSM gaps
        // 25200 seconds is 7 hours, moving the server's instant to UTC+7 local time; fromDate is
        // one day (86400 s) earlier.
        request.toDate = server.now() + 25200;
        request.fromDate = request.toDate - 86400;
        request.companyId = 501;
        GetRouteHistoryHandler.GetRouteHistoryReponseModel route = call(handler, request);

        // The decoded polyline gives the point count that every other list is measured against.
        int points = Utils.decodePoly(route.directionDetail).size();
        assertTrue(points > 1);
        assertEquals(points, route.velocityPoints.size());
        assertEquals(points, route.timePoint.addedTimes.size());
        // Added times are offsets, so the first point's offset is 0.
        assertEquals(0, route.timePoint.addedTimes.get(0).addedTime);
        assertFalse(route.stopPointList.isEmpty());
        assertFalse(route.gsmPointList.isEmpty());
        for (StopPoint stop : route.stopPointList) {
            // Stop ranges may be a single point (start equal to end); GSM gaps must span at least
            // two points. Both must end inside the polyline.
            assertTrue(stop.startIndex <= stop.endIndex && stop.endIndex < points);
        }
        for (GSMPoint gap : route.gsmPointList) {
            assertTrue(gap.startPoint < gap.endPoint && gap.endPoint < points);
        }
    }
}
