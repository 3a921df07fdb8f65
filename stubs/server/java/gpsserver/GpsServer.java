/*
 * Stand-in for the app's GPS server (stubs/server): a small working replacement that serves the data
 * in stubs/server/data on loopback, HTTP on 9985 (/api/{method}, /images/{name}) and TCP on 9980.
 * Tests start it in-process (start/stop and the methods below); Main starts it on its own.
 */
package gpsserver;

import com.sun.net.httpserver.HttpServer;

import gpsserver.Data.User;
import gpsserver.Data.Vehicle;
import gpsserver.Track.Report;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class GpsServer {
    public static final int HTTP_PORT = 9985;
    public static final int TCP_PORT = 9980;
    /** The data folder, relative to the project root (the working folder of Maven runs). */
    public static final Path DEFAULT_DATA = Paths.get("stubs", "server", "data");

    private final Data data;
    private final Clock clock;
    private HttpServer http;
    private HttpApi api;
    private TcpService tcp;
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GpsServer() throws IOException {
        this(DEFAULT_DATA, Clock.systemUTC());
    }

    /** clock: "now" for the tracks, the day and the wire times; tests may fix it. */
    public GpsServer(Path dataDir, Clock clock) throws IOException {
        this.data = new Data(dataDir);
        this.clock = clock;
    }

    /** Binds both ports; the server answers as soon as this returns. */
    public synchronized void start() throws IOException {
        api = new HttpApi(this);
        http = HttpServer.create(new InetSocketAddress(address(), HTTP_PORT), 16);
        http.createContext("/api/", api);
        http.createContext("/images/", api);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gps-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        tcp = new TcpService(this);
        tcp.start(TCP_PORT);
        log("listening on 127.0.0.1: HTTP " + HTTP_PORT + ", TCP " + TCP_PORT + " (data " + data.dir.toAbsolutePath() + ")");
    }

    /**
     * Where the app finds the server: gps.example as the JVM's hosts file gives it (127.0.0.1 in
     * stubs/server/hosts), else the loopback address; never an outside one.
     */
    static InetAddress address() {
        try {
            InetAddress address = InetAddress.getByName("gps.example");
            if (address.isLoopbackAddress()) {
                return address;
            }
        } catch (IOException e) {
            // not in the hosts file: the loopback address below
        }
        return InetAddress.getLoopbackAddress();
    }

    public synchronized void stop() throws IOException {
        if (http != null) {
            http.stop(0);
            tcp.stop();
            http = null;
        }
    }

    public Data data() {
        return data;
    }

    TcpService tcp() {
        return tcp;
    }

    /** UTC epoch seconds. */
    public long now() {
        return clock.millis() / 1000;
    }

    /** The vehicle's latest report: the one a test pinned, or else its track's. */
    public Report current(Vehicle v) {
        synchronized (v) {
            return v.pinned != null ? v.pinned : v.track.reportAt(now());
        }
    }

    // ---- for tests and demos ----

    /** Waits until the user has an open TCP session (after ACK_LOGIN/ACK_RELOGIN). */
    public boolean awaitSession(String userName, long timeoutMillis) throws InterruptedException {
        return tcp.awaitSession(data.user(userName), timeoutMillis);
    }

    /** Moves the vehicle there now and holds it there (until resumeTrack), pushing it and its alerts. */
    public void moveVehicle(String plate, double lat, double lng, int speed) {
        Vehicle v = vehicle(plate);
        synchronized (v) {
            Report prev = current(v);
            int direction = prev.lat == lat && prev.lng == lng ? prev.direction
                    : (int) Math.round(Geo.bearing(prev.lat, prev.lng, lat, lng)) % 360;
            int state = speed > 0 ? prev.state & ~0x8 : prev.state;
            long now = now();
            v.pinned = new Report(now, lat, lng, speed, direction, state, now);
            tcp.report(v, v.pinned);
        }
    }

    /** The vehicle follows its track again. */
    public void resumeTrack(String plate) {
        Vehicle v = vehicle(plate);
        synchronized (v) {
            v.pinned = null;
        }
    }

    /** Sends an ALERT_MESSAGE about the vehicle to the sessions of its users. */
    public void pushAlert(String plate, int warningType, String content) {
        Vehicle v = vehicle(plate);
        tcp.alert(v, warningType, current(v), content);
    }

    /** Sends FORCE_LOGOUT to the user's sessions and closes them. */
    public void forceLogout(String userName, String message) {
        tcp.forceLogout(data.user(userName), message);
    }

    /** The feedback messages kept, oldest first. */
    public List<String> feedbacks() {
        return new ArrayList<>(api.feedbacks);
    }

    /** The calls served, oldest first: HTTP method names, and "LOGIN user" or "RELOGIN user" for TCP logins. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The texts sent through the SMS stand-in, as "phone: text". */
    public List<String> smsLog() {
        return new ArrayList<>(api.smsLog);
    }

    /** The validation code last sent to the phone and not yet used, or null. */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    public Vehicle vehicle(String plate) {
        for (Vehicle v : data.vehicles.values()) {
            if (v.plate.equalsIgnoreCase(plate)) {
                return v;
            }
        }
        throw new IllegalArgumentException("no vehicle " + plate);
    }

    public User user(String userName) {
        return data.user(userName);
    }

    /**
     * The reports at which the cameras took the day's pictures (day: a local midnight) up to now,
     * newest first: every camera.everyMinutes while the engine runs.
     */
    List<Report> cameraShots(Vehicle v, long day, long now) {
        List<Report> shots = new ArrayList<>();
        if (v.cameraChannels > 0) {
            long step = v.cameraMinutes * 60L;
            for (long t = day; t < day + 86400 && t <= now; t += step) {
                Report r = v.track.reportOnGrid(t);
                if (r != null && (r.state & 0x8) == 0) {
                    shots.add(0, r);
                }
            }
        }
        return shots;
    }

    /** How many pictures GetCameraImageV2 gives for the vehicle on the local day of t (UTC seconds). */
    public int cameraImageCount(String plate, long t) {
        Vehicle v = vehicle(plate);
        return cameraShots(v, Wire.dayStart(t), now()).size() * v.cameraChannels;
    }

    /** The vehicle's figures of the day up to now, as GetVehicleOnlineDetail reckons them. */
    public Route.DayFigures dayFigures(String plate) {
        Vehicle v = vehicle(plate);
        long now = now();
        return new Route.DayFigures(v.track.reports(Wire.dayStart(now), now), v.speedLimit, data.config("report.seconds"),
                data.config("stop.minSeconds"), data.config("driving.maxContinuousMinutes") * 60);
    }

    static void log(String text) {
        System.out.println("[gps-server] " + text);
    }

    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }
}
