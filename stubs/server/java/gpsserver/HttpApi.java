/*
 * Stand-in for the app's GPS server (stubs/server): the HTTP API. Every call is
 * POST /api/{methodName} with the form field Param = Base64 of the request bytes; the reply is 200
 * with the Base64 of the reply bytes. Requests are read and replies written with the app's own
 * ExtendedByteBuffer, field by field in the order the app's request and reply classes give them
 * (README, "Wire contract"). GET /images/{name} serves the camera pictures.
 */
package gpsserver;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import gpsserver.Data.User;
import gpsserver.Data.Vehicle;
import gpsserver.Track.Report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpApi implements HttpHandler {

    /** A phone-validation code sent by SMS and not yet used. */
    private static class Pending {
        User user;
        String code;
        long sentAt;
    }

    private final GpsServer server;
    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, List<Long>> smsTimes = new HashMap<>();
    final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
    final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());

    HttpApi(GpsServer server) {
        this.server = server;
        this.data = server.data();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.substring("/images/".length()));
                return;
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            ExtendedByteBuffer in = ExtendedByteBuffer.wrap(param(exchange));
            ExtendedByteBuffer out = ExtendedByteBuffer.allocate();
            if (!call(method, in, out)) {
                reply(exchange, 404, new byte[0]);
                return;
            }
            byte[] body = Base64.getEncoder().encodeToString(out.getByteBuffer()).getBytes(StandardCharsets.US_ASCII);
            reply(exchange, 200, body);
        } catch (Exception e) {
            GpsServer.log("HTTP " + exchange.getRequestURI() + " failed: " + e);
            reply(exchange, 500, new byte[0]);
        }
    }

    /** Runs one API method; false when the method or what it names is unknown. */
    private synchronized boolean call(String method, ExtendedByteBuffer in, ExtendedByteBuffer out) {
        long now = server.now();
        server.requests.add(method);
        switch (method) {
            case "GetLoginV4":
                login(in, out, now);
                return true;
            case "RequestLogout":
                server.tcp().endDeviceSessions(in.getShortString());
                out.putByte((byte) 1);
                return true;
            case "GetFeedback":
                feedback(in, out);
                return true;
            case "Register":
                register(in, out, now);
                return true;
            case "Validate":
                out.putByte(validate(in, now));
                return true;
            case "GetVehicleOnlineV2": {
                User u = data.userById(in.getShortString());
                if (u == null) {
                    return false;
                }
                putVehicles(out, u, now);
                Wire.putLocks(out, u);
                return true;
            }
            case "GetVehicleOnlineDetail":
                return vehicleDetail(in, out, now);
            case "GetAddress": {
                LatLng p = in.getLatLng();
                Data.Place place = data.nearestPlace(p.latitude, p.longitude);
                out.putShort(place.building);
                out.putShortString(place.road);
                out.putShortString(place.commune);
                out.putShortString(place.district);
                out.putShortString(place.province);
                return true;
            }
            case "GetVehicleFeeDetail": {
                Vehicle v = Data.vehicle(data.userById(in.getShortString()), in.getShortString());
                out.putShortString(v == null ? "" : Wire.feeMessage(v, data, now));
                return true;
            }
            case "GetVehicleListHasFeeNotice":
                return feeNotices(in, out, now);
            case "GetCameraImageV2":
                cameraImages(in, out, now);
                return true;
            case "GetDataTemperature":
                return temperatures(in, out, now);
            case "GetRouteHistoryV2":
                return routeHistory(in, out, now);
            default:
                return false;
        }
    }

    /** 1 ok, 2 wrong name or password, 3 old app build, 4 locked account, 5 build no longer allowed. */
    private void login(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        int build = in.getInt();
        User u = data.user(in.getShortString());
        String password = in.getShortString();
        int status;
        if (inRanges(data.company.getProperty("version.blocked", ""), build)) {
            status = 5;
        } else if (inRanges(data.company.getProperty("version.old", ""), build)) {
            status = 3;
        } else if (u == null || !u.password.equals(password)) {
            status = 2;
        } else if (u.state.equals("locked")) {
            status = 4;
        } else {
            status = 1;
        }
        GpsServer.log("GetLoginV4 " + (u == null ? "?" : u.userName) + " build " + build + " -> status " + status);
        out.putByte((byte) status);
        // The app reads the whole layout whatever the status, so every reply carries all of it.
        if (status != 1) {
            out.putInt(0);
            out.putInt(0);
            out.putShortString("");
            out.putShort((short) 0);
            out.putShortString("");
            out.putInt(0);
            out.putInt(-1);
            out.putShort((short) 0);
            Wire.putEmptyCompanyConfig(out);
            out.putShort((short) 0);
            out.putByte((byte) 0);
            return;
        }
        out.putInt(data.config("company.id"));
        out.putInt(data.config("company.type"));
        out.putShortString(u.fullName);
        out.putShort((short) u.permissions.length);
        for (int p : u.permissions) {
            out.putInt(p);
        }
        out.putShortString(u.userId);
        out.putInt(u.userType);
        out.putInt(u.xnCode);
        putVehicles(out, u, now);
        Wire.putCompanyConfig(out, data);
        Wire.putLocks(out, u);
        out.putByte((byte) (u.mustValidatePhone ? 1 : 0));
    }

    /** Ranges such as "1-40 45": true when build is in one of them. */
    private static boolean inRanges(String ranges, int build) {
        for (String r : ranges.trim().split("\\s+")) {
            if (!r.isEmpty()) {
                String[] ab = r.split("-");
                if (build >= Integer.parseInt(ab[0]) && build <= Integer.parseInt(ab[ab.length - 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void putVehicles(ExtendedByteBuffer out, User u, long now) {
        out.putShort((short) u.vehicles.size());
        for (Vehicle v : u.vehicles) {
            Wire.putVehicle(out, v, server.current(v), true, data, now);
        }
    }

    private void feedback(ExtendedByteBuffer in, ExtendedByteBuffer out) {
        byte deviceType = in.getByte();
        byte feedbackType = in.getByte();
        User u = data.user(in.getShortString());
        String password = in.getShortString();
        String content = in.getShortString();
        boolean ok = u != null && u.password.equals(password) && !content.trim().isEmpty();
        if (ok) {
            feedbacks.add(u.userName + " (device " + deviceType + ", type " + feedbackType + "): " + content);
            GpsServer.log("feedback from " + u.userName + ": " + content);
        }
        out.putByte((byte) (ok ? 1 : 0));
    }

    /**
     * 1 code sent, 2 a code sent earlier is still valid, 3 too many codes this hour (with the time
     * the ban lifts), 8 a message for the user (unknown account, bad phone number).
     */
    private void register(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        in.getShort();
        String phone = in.getShortString().replaceAll("\\D", "");
        in.getShortString();
        Pending p = pending.get(phone);
        User u = data.user(in.getShortString());
        if (u == null && p != null) {
            u = p.user; // a resend from the verify screen, which sends no name
        }
        byte code;
        String message;
        long liftban = 0;
        List<Long> sent = smsTimes.get(phone);
        if (sent == null) {
            smsTimes.put(phone, sent = new ArrayList<>());
        }
        while (!sent.isEmpty() && sent.get(0) <= now - 3600) {
            sent.remove(0);
        }
        if (u == null) {
            code = 8;
            message = data.company.getProperty("register.unknownAccount");
        } else if (phone.length() < 9 || phone.length() > 12) {
            code = 8;
            message = data.company.getProperty("register.badPhone");
        } else if (sent.size() >= data.config("sms.maxPerHour")) {
            code = 3;
            message = "";
            liftban = Wire.wire(sent.get(0) + 3600);
        } else if (p != null && p.user == u && now - p.sentAt < data.config("sms.codeMinutes") * 60L) {
            code = 2;
            message = "";
        } else {
            p = new Pending();
            p.user = u;
            p.code = String.format("%04d", random.nextInt(10000));
            p.sentAt = now;
            pending.put(phone, p);
            sent.add(now);
            sendSms(phone, data.company.getProperty("sms.text").replace("{code}", p.code));
            code = 1;
            message = "";
        }
        out.putByte(code);
        out.putShortString(message);
        out.putLong(liftban);
        out.putShortString("");
    }

    /** Stands in for the SMS gateway: logs the text and keeps it. */
    private void sendSms(String phone, String text) {
        smsLog.add(phone + ": " + text);
        GpsServer.log("SMS to " + phone + ": " + text);
    }

    String lastSmsCode(String phone) {
        Pending p = pending.get(phone.replaceAll("\\D", ""));
        return p == null ? null : p.code;
    }

    /** 0 wrong code, 1 phone validated, 2 phone already validated, 3 code expired. */
    private byte validate(ExtendedByteBuffer in, long now) {
        String code = in.getShortString();
        in.getShortString();
        String phone = in.getShortString().replaceAll("\\D", "");
        Pending p = pending.get(phone);
        if (p == null) {
            for (User u : data.users.values()) {
                if (!u.mustValidatePhone && phone.equals(u.phone.replaceAll("\\D", ""))) {
                    return 2;
                }
            }
            return 0;
        }
        if (now - p.sentAt > data.config("sms.codeMinutes") * 60L) {
            return 3;
        }
        if (!p.code.equals(code)) {
            return 0;
        }
        pending.remove(phone);
        p.user.phone = phone;
        p.user.mustValidatePhone = false;
        return 1;
    }

    /** The day's reports of the vehicle, from local midnight up to now. */
    private List<Report> today(Vehicle v, long now) {
        return v.track.reports(Wire.dayStart(now), now);
    }

    private Route route(List<Report> reports) {
        return new Route(reports, data.config("report.seconds"), data.config("stop.minSeconds"));
    }

    private boolean vehicleDetail(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        Vehicle v = Data.vehicle(data.userById(in.getShortString()), in.getShortString());
        if (v == null) {
            return false;
        }
        List<Report> day = today(v, now);
        Route.DayFigures f = new Route.DayFigures(day, v.speedLimit, data.config("report.seconds"),
                data.config("stop.minSeconds"), data.config("driving.maxContinuousMinutes") * 60);
        // VehicleHTN
        out.putInt(f.doorOpenCount);
        out.putShortString(v.driverLicense);
        out.putShortString(v.driverName);
        out.putInt(f.longDrivingCount);
        out.putShortString(v.memoryStatus);
        out.putInt(f.drivingSecondsContinuous / 60);
        out.putInt(f.drivingSecondsInDay / 60);
        out.putShortString(v.driverPhone);
        out.putShortString(v.printerStatus);
        out.putShortString(v.vin);
        // VehicleNL
        out.putFloat(v.fuelCapacity);
        out.putByte((byte) (v.fuelPer100 > 0 ? 1 : 0));
        out.putFloat((float) Math.max(0, v.fuelStart - f.km * v.fuelPer100 / 100));
        out.putShort((short) f.speedOverCount);
        out.putShort((short) f.stopCount);
        out.putInt(f.stopSeconds / 60);
        out.putFloat((float) f.km);
        out.putInt(v.battery);
        List<Route.Trip> trips = route(day).trips;
        out.putFloat(v.temperatures == null ? 0 : (float) v.temperatures[Math.max(0, trips.size() - 1) % v.temperatures.length]);
        return true;
    }

    private boolean feeNotices(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        User u = data.userById(in.getShortString());
        if (u == null) {
            return false;
        }
        List<Vehicle> notices = new ArrayList<>();
        for (Vehicle v : u.vehicles) {
            if (v.feeState != 0) {
                notices.add(v);
            }
        }
        out.putShort((short) notices.size());
        for (Vehicle v : notices) {
            out.putShortString(v.plate);
            out.putByte((byte) v.feeState);
            out.putShortString(v.feeReason);
            out.putLong(Wire.feeDate(v.feeOutOfDays, now));
            out.putLong(Wire.feeDate(v.feeMaturityDays, now));
            out.putShortString(Wire.feeMessage(v, data, now));
        }
        return true;
    }

    /** The day's pictures, newest first: one per channel every camera.everyMinutes while the engine runs. */
    private void cameraImages(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        int companyId = in.getInt();
        in.getInt();
        long day = Wire.dayStart(Wire.utc(in.getLong()));
        String plate = in.getShortString();
        Vehicle v = null;
        for (Vehicle each : data.vehicles.values()) {
            if (each.plate.equalsIgnoreCase(plate.trim()) && companyId == data.config("company.id")) {
                v = each;
            }
        }
        out.putByte((byte) (v == null ? 0 : 1));
        List<Report> shots = v == null ? new ArrayList<Report>() : server.cameraShots(v, day, now);
        String[] images = v == null ? new String[0] : v.cameraImages.split("\\s+");
        out.putShort((short) (shots.size() * (v == null ? 0 : v.cameraChannels)));
        for (Report r : shots) {
            long k = (r.time - day) / (v.cameraMinutes * 60L);
            for (int c = 1; c <= v.cameraChannels; c++) {
                out.putShortString(data.address(r.lat, r.lng));
                out.putLong(Wire.wire(r.time));
                out.putShortString(String.valueOf(c));
                out.putShortString(data.company.getProperty("config.cameraImageServer")
                        + images[(int) ((k * v.cameraChannels + c) % images.length)]);
                out.putLatLng(new LatLng(r.lat, r.lng));
            }
        }
    }

    /** The trips (runs between stops) of the days in the range, at or above the minimum temperature. */
    private boolean temperatures(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        Vehicle v = Data.vehicle(data.userById(in.getShortString()), in.getShortString());
        long from = Wire.utc(in.getLong()), to = Math.min(Wire.utc(in.getLong()), now);
        in.getInt();
        double min = in.getDouble();
        if (v == null) {
            return false;
        }
        from = Math.max(from, to - data.config("route.maxDays") * 86400L);
        List<Route.Trip> found = new ArrayList<>();
        if (v.temperatures != null) {
            for (long day = Wire.dayStart(from); day <= to; day += 86400) {
                for (Route.Trip t : route(v.track.reports(day, Math.min(day + 86399, now))).trips) {
                    double temperature = v.temperatures[t.indexInDay % v.temperatures.length];
                    if (t.end.time >= from && t.start.time <= to && temperature >= min) {
                        found.add(t);
                    }
                }
            }
        }
        out.putShort((short) found.size());
        for (Route.Trip t : found) {
            out.putDouble(Math.round(t.meters / 100) / 10.0);
            out.putDouble(v.temperatures[t.indexInDay % v.temperatures.length]);
            out.putLong(Wire.wire(t.start.time));
            out.putLong(Wire.wire(t.end.time));
            out.putShortString(data.address(t.start.lat, t.start.lng));
            out.putShortString(data.address(t.end.lat, t.end.lng));
        }
        return true;
    }

    /**
     * The track between the two times: one point per report (a standstill gives its first and last
     * report), so the speeds and time offsets have exactly as many entries as the polyline has
     * points. Stop and GSM-gap durations are in seconds.
     */
    private boolean routeHistory(ExtendedByteBuffer in, ExtendedByteBuffer out, long now) {
        Vehicle v = Data.vehicle(data.userById(in.getShortString()), in.getShortString());
        long from = Wire.utc(in.getLong()), to = Math.min(Wire.utc(in.getLong()), now);
        if (v == null) {
            return false;
        }
        from = Math.max(from, to - data.config("route.maxDays") * 86400L);
        Route route = route(v.track.reports(from, to));
        out.putFloat((float) (route.meters / 1000));
        out.putShortString(Geo.encodePolyline(route.points));
        out.putShort((short) route.stops.size());
        for (Route.Stop s : route.stops) {
            out.putInt(s.startIndex);
            out.putInt(s.endIndex);
            out.putByte((byte) ((s.first.state & 0x8) != 0 ? 2 : 1)); // NORMAL: parked, engine off
            out.putLong(Wire.wire(s.first.time));
            out.putInt(Route.seconds(s));
        }
        out.putShort((short) route.gaps.size());
        for (Route.Gap g : route.gaps) {
            out.putInt(g.startPoint);
            out.putInt(g.endPoint);
            out.putLong(Wire.wire(g.before.time));
            out.putInt((int) (g.after.time - g.before.time));
        }
        out.putShort((short) route.points.size());
        for (Report r : route.points) {
            out.putByte((byte) Math.min(r.speed, 127));
        }
        out.putLong(Wire.wire(route.points.isEmpty() ? from : route.points.get(0).time));
        out.putShort((short) route.points.size());
        for (int i = 0; i < route.points.size(); i++) {
            out.putInt(i == 0 ? 0 : (int) (route.points.get(i).time - route.points.get(i - 1).time));
        }
        return true;
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        Path file = data.dir.resolve("images").resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+") || !Files.isRegularFile(file)) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        reply(exchange, 200, Files.readAllBytes(file));
    }

    /** The request bytes: the form field Param, URL-decoded, then Base64-decoded. */
    private static byte[] param(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream is = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        for (String field : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0 && field.substring(0, eq).equals("Param")) {
                return Base64.getMimeDecoder().decode(URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return new byte[0];
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
