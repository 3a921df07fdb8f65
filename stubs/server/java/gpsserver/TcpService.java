/*
 * Stand-in for the app's GPS server (stubs/server): the TCP service. Frames are those of the app's
 * SendMessage/BAMessage (header, code, time, type, length, payload, checksum), ciphered with the
 * app's own TCPUtils; the key bytes of a frame are those of its message code, least significant
 * first (BinaryUtils). LOGIN/RELOGIN open a session with a fresh session key; while it is open the
 * vehicles of its user are pushed as they move, with alerts when a move breaks a rule of the data.
 */
package gpsserver;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.constant.CipherType;
import com.peltafen.gpsapp.protocol.tcp.BAMessage;
import com.peltafen.gpsapp.protocol.tcp.BAMessageType;
import com.peltafen.gpsapp.protocol.tcp.TCPUtils;
import com.peltafen.gpsapp.utils.BinaryUtils;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import gpsserver.Data.User;
import gpsserver.Data.Vehicle;
import gpsserver.Track.Report;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TcpService {

    /** One connection of the app. */
    static class Session {
        final Socket socket;
        final OutputStream out;
        volatile User user;
        String deviceKey = "";
        byte[] key;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }
    }

    private static final int HEAD = 23; // header, code, time, type, length

    private final GpsServer server;
    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private ScheduledExecutorService pusher;

    TcpService(GpsServer server) {
        this.server = server;
        this.data = server.data();
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(GpsServer.address(), port));
        GpsServer.daemon("gps-tcp-accept", () -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Session s = new Session(socket);
                    sessions.add(s);
                    GpsServer.daemon("gps-tcp-session", () -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        pusher = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "gps-tcp-pusher");
            t.setDaemon(true);
            return t;
        });
        pusher.scheduleWithFixedDelay(this::tick, 0, 1, TimeUnit.SECONDS);
    }

    void stop() throws IOException {
        pusher.shutdownNow();
        serverSocket.close();
        for (Session s : sessions) {
            close(s);
        }
    }

    private void serve(Session s) {
        try {
            s.socket.setSoTimeout(data.config("tcp.idleSeconds") * 1000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.socket.getInputStream()));
            byte[] head = new byte[HEAD];
            while (true) {
                in.readFully(head, 0, 5);
                while (!Arrays.equals(Arrays.copyOf(head, 5), BAMessage.MESSAGE_HEADER)) {
                    System.arraycopy(head, 1, head, 0, 4);
                    head[4] = in.readByte();
                }
                in.readFully(head, 5, HEAD - 5);
                ExtendedByteBuffer h = ExtendedByteBuffer.wrap(head);
                h.moveTo(5);
                int code = h.getInt();
                h.getLong();
                int type = h.getShort();
                int length = h.getInt();
                if (length < 0 || length > 65536) {
                    break;
                }
                byte[] frame = Arrays.copyOf(head, HEAD + length + 1);
                in.readFully(frame, HEAD, length + 1);
                int sum = 0;
                for (int i = 0; i < frame.length - 1; i++) {
                    sum += frame[i] & 0xFF;
                }
                if ((sum & 0xFF) == (frame[frame.length - 1] & 0xFF)) {
                    received(s, code, type, Arrays.copyOfRange(frame, HEAD, HEAD + length));
                }
            }
        } catch (IOException e) {
            // the app closed the connection or went silent
        } catch (RuntimeException e) {
            GpsServer.log("TCP session failed: " + e);
        }
        close(s);
    }

    private void received(Session s, int code, int type, byte[] payload) throws IOException {
        if (type == BAMessageType.LOGIN.getId() || type == BAMessageType.RELOGIN.getId()) {
            ExtendedByteBuffer b = ExtendedByteBuffer.wrap(TCPUtils.tcpDecodeLogin(code, payload));
            boolean first = type == BAMessageType.LOGIN.getId();
            if (first) {
                b.getInt(); // app version
            }
            String userName = b.getShortString();
            String password = b.getShortString();
            if (first) {
                b.getByte(); // system key
            }
            String deviceKey = b.getShortString();
            login(s, userName, password, deviceKey, first ? BAMessageType.ACK_LOGIN : BAMessageType.ACK_RELOGIN);
        } else if (s.user == null) {
            return;
        } else if (type == BAMessageType.PING.getId()) {
            send(s, BAMessageType.KEEP_ALIVE, null);
        } else if (type == BAMessageType.DEVICE_TOKEN.getId()) {
            send(s, BAMessageType.ACK_DEVICE_TOKEN, null);
        } else if (type == BAMessageType.LOGOUT.getId()) {
            send(s, BAMessageType.ACK_LOGOUT, null);
            close(s);
        }
    }

    private void login(Session s, String userName, String password, String deviceKey, BAMessageType ack) throws IOException {
        User u = data.user(userName);
        boolean ok = u != null && u.password.equals(password) && !u.state.equals("locked");
        String key = ok ? randomKey() : "";
        ExtendedByteBuffer p = ExtendedByteBuffer.allocate();
        p.putByte((byte) (ok ? 1 : 0));
        p.putShortString(ok ? u.userId : "");
        p.putShortString(key);
        p.putShortString(data.company.getProperty(ok ? "tcp.loginOk" : "tcp.loginFailed"));
        if (!ok) {
            send(s, ack, p.getByteBuffer());
            close(s);
            return;
        }
        // The same account elsewhere: the older session ends, with FORCE_LOGOUT unless it is this device.
        for (Session other : sessions) {
            if (other != s && other.user == u) {
                if (!other.deviceKey.equals(deviceKey)) {
                    send(other, BAMessageType.FORCE_LOGOUT, string(data.company.getProperty("tcp.forceLogout")));
                }
                close(other);
            }
        }
        server.requests.add((ack == BAMessageType.ACK_LOGIN ? "LOGIN " : "RELOGIN ") + u.userName);
        s.deviceKey = deviceKey;
        s.key = key.getBytes(StandardCharsets.UTF_8);
        send(s, ack, p.getByteBuffer());
        s.user = u;
        synchronized (this) {
            notifyAll();
        }
        for (Vehicle v : u.vehicles) {
            send(s, BAMessageType.VEHICLE_ONLINE, vehicleOnline(v, server.current(v)));
        }
    }

    private String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static byte[] string(String text) {
        ExtendedByteBuffer b = ExtendedByteBuffer.allocate();
        b.putShortString(text);
        return b.getByteBuffer();
    }

    /** One frame as the app's SendMessage builds it; no header bytes may appear after offset 0. */
    private byte[] frame(BAMessageType type, byte[] plain, byte[] sessionKey) {
        while (true) {
            int code = random.nextInt();
            byte[] k = new byte[4];
            BinaryUtils.putInt(k, code, 0);
            byte[] payload = type.getCipherType() == CipherType.NOT_SESSION_KEY
                    ? TCPUtils.tcpEncodeLogin(plain, k)
                    : plain == null ? null : TCPUtils.tcpEncodeMsg(plain, sessionKey, k);
            ExtendedByteBuffer b = ExtendedByteBuffer.allocate();
            b.putBytes(BAMessage.MESSAGE_HEADER);
            b.putInt(code);
            b.putLong(Wire.wire(server.now()));
            b.putShort((short) type.getId());
            b.putInt(payload == null ? 0 : payload.length);
            if (payload != null) {
                b.putBytes(payload);
            }
            b.setCheckSum();
            byte[] frame = b.getByteBuffer();
            if (BAMessage.indexHeader(frame, 1) < 0) {
                return frame;
            }
        }
    }

    private void send(Session s, BAMessageType type, byte[] plain) {
        try {
            synchronized (s) {
                s.out.write(frame(type, plain, s.key));
                s.out.flush();
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private void close(Session s) {
        sessions.remove(s);
        s.user = null;
        try {
            s.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Sends to every open session whose user has the vehicle. */
    private void sendToOwners(Vehicle v, BAMessageType type, byte[] plain) {
        for (Session s : sessions) {
            User u = s.user;
            if (u != null && u.vehicles.contains(v)) {
                send(s, type, plain);
            }
        }
    }

    private byte[] vehicleOnline(Vehicle v, Report r) {
        ExtendedByteBuffer b = ExtendedByteBuffer.allocate();
        Wire.putVehicle(b, v, r, false, data, server.now());
        return b.getByteBuffer();
    }

    void alert(Vehicle v, int warningType, Report r, String content) {
        ExtendedByteBuffer b = ExtendedByteBuffer.allocate();
        b.putByte((byte) warningType);
        b.putLong(v.id);
        b.putShortString(v.plate);
        b.putLong(Wire.wire(r.time));
        b.putLatLng(new LatLng(r.lat, r.lng));
        b.putShortString(content);
        b.putShortString(v.privateCode);
        GpsServer.log("alert " + warningType + " " + v.plate + ": " + content);
        sendToOwners(v, BAMessageType.ALERT_MESSAGE, b.getByteBuffer());
    }

    /** A new report of the vehicle: pushed, then checked against the rules of the data. */
    void report(Vehicle v, Report r) {
        Report prev = v.lastPushed;
        v.lastPushed = r;
        v.silenceAlerted = false;
        sendToOwners(v, BAMessageType.VEHICLE_ONLINE, vehicleOnline(v, r));
        if (prev == null) {
            return;
        }
        if (r.speed > v.speedLimit && prev.speed <= v.speedLimit) {
            alert(v, 10, r, text("alert.overSpeed", v).replace("{speed}", String.valueOf(r.speed)));
        }
        if (prev.gpsValid() && !r.gpsValid()) {
            alert(v, 12, r, text("alert.gpsLost", v));
        }
    }

    private String text(String key, Vehicle v) {
        return data.company.getProperty(key).replace("{plate}", v.plate)
                .replace("{limit}", String.valueOf(v.speedLimit))
                .replace("{minutes}", data.company.getProperty("config.defaultTimeLossConnect"));
    }

    /** Every second: the vehicles that have sent a new report since the last tick are pushed. */
    private void tick() {
        try {
            long now = server.now();
            for (Vehicle v : data.vehicles.values()) {
                synchronized (v) {
                    if (v.pinned != null) {
                        continue;
                    }
                    Report r = v.track.reportAt(now);
                    if (v.lastPushed == null || r.time > v.lastPushed.time) {
                        report(v, r);
                    } else if (!v.silenceAlerted && now - r.time > data.config("config.defaultTimeLossConnect") * 60L) {
                        v.silenceAlerted = true;
                        alert(v, 11, r, text("alert.gsmLost", v));
                    }
                }
            }
        } catch (RuntimeException e) {
            GpsServer.log("pusher: " + e);
        }
    }

    /** Ends the sessions of a device (RequestLogout). */
    void endDeviceSessions(String deviceKey) {
        for (Session s : sessions) {
            if (!deviceKey.isEmpty() && s.deviceKey.equals(deviceKey)) {
                close(s);
            }
        }
    }

    void forceLogout(User u, String message) {
        for (Session s : sessions) {
            if (s.user == u) {
                send(s, BAMessageType.FORCE_LOGOUT, string(message));
                close(s);
            }
        }
    }

    synchronized boolean awaitSession(User u, long timeoutMillis) throws InterruptedException {
        for (long waited = 0; ; waited += 50) {
            for (Session s : sessions) {
                if (s.user == u) {
                    return true;
                }
            }
            if (waited >= timeoutMillis) {
                return false;
            }
            wait(50);
        }
    }
}
