/*
 * Stand-in for the app's GPS server (stubs/server): the data it serves, read from the plain files in
 * stubs/server/data (company.properties, users.csv, places.csv, vehicles/*.txt, images/*.png).
 */
package gpsserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Data {

    public static class User {
        public String userName, password, userId, fullName, state, phone;
        public int userType, xnCode;
        public int[] permissions;
        public final List<Vehicle> vehicles = new ArrayList<>();
        /** Cleared by a successful Validate. */
        public volatile boolean mustValidatePhone;
    }

    public static class Place {
        public double lat, lng;
        public short building;
        public String road, commune, district, province;
    }

    public static class Vehicle {
        public long id;
        public String plate, privateCode, driverName, driverPhone, driverLicense, vin;
        public String memoryStatus, printerStatus, feeReason, lockReason, cameraImages;
        public int iconCode, speedLimit, feeState, feeOutOfDays, feeMaturityDays;
        public int battery, cameraChannels, cameraMinutes;
        public float fuelCapacity, fuelStart, fuelPer100;
        /** Temperature of the day's trips in turn; null without a sensor. */
        public double[] temperatures;
        public Track track;

        // Live state, kept by the server.
        Track.Report pinned, lastPushed;
        boolean silenceAlerted;
    }

    public final Properties company = new Properties();
    /** By lower-case user name. */
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Long, Vehicle> vehicles = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    public final Path dir;

    public Data(Path dir) throws IOException {
        this.dir = dir;
        try (Reader r = Files.newBufferedReader(dir.resolve("company.properties"), StandardCharsets.UTF_8)) {
            company.load(r);
        }
        for (String[] a : rows(dir.resolve("places.csv"), ",")) {
            Place p = new Place();
            p.lat = Double.parseDouble(a[0]);
            p.lng = Double.parseDouble(a[1]);
            p.building = Short.parseShort(a[2]);
            p.road = a[3];
            p.commune = a[4];
            p.district = a[5];
            p.province = a[6];
            places.add(p);
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.resolve("vehicles"), "*.txt")) {
            List<Path> sorted = new ArrayList<>();
            files.forEach(sorted::add);
            sorted.sort(null);
            for (Path f : sorted) {
                Vehicle v = readVehicle(f);
                vehicles.put(v.id, v);
            }
        }
        for (String[] a : rows(dir.resolve("users.csv"), ",")) {
            User u = new User();
            u.userName = a[0];
            u.password = a[1];
            u.userId = a[2];
            u.fullName = a[3];
            u.userType = Integer.parseInt(a[4]);
            u.xnCode = Integer.parseInt(a[5]);
            u.state = a[6];
            u.mustValidatePhone = u.state.equals("validate");
            u.phone = a[7];
            String[] perms = a[8].trim().split("\\s+");
            u.permissions = new int[perms.length];
            for (int i = 0; i < perms.length; i++) {
                u.permissions[i] = Integer.parseInt(perms[i]);
            }
            for (String id : a[9].trim().split("\\s+")) {
                u.vehicles.add(vehicles.get(Long.parseLong(id)));
            }
            users.put(u.userName.toLowerCase(), u);
        }
    }

    public int config(String key) {
        return Integer.parseInt(company.getProperty(key, "0").trim());
    }

    public User user(String userName) {
        return userName == null ? null : users.get(userName.trim().toLowerCase());
    }

    public User userById(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** The user's vehicle with this plate, ignoring case; null when it is not the user's. */
    public static Vehicle vehicle(User u, String plate) {
        if (u != null && plate != null) {
            for (Vehicle v : u.vehicles) {
                if (v.plate.equalsIgnoreCase(plate.trim())) {
                    return v;
                }
            }
        }
        return null;
    }

    public Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double d = Geo.distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    public String address(double lat, double lng) {
        Place p = nearestPlace(lat, lng);
        return (p.building != 0 ? p.building + " " : "") + p.road + ", " + p.commune + ", " + p.district + ", " + p.province;
    }

    private Vehicle readVehicle(Path f) throws IOException {
        Properties p = new Properties();
        List<String[]> track = new ArrayList<>();
        boolean inTrack = false;
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("track:")) {
                inTrack = true;
            } else if (inTrack) {
                String[] a = line.split("[,\\s]+");
                track.add(a);
            } else {
                int eq = line.indexOf('=');
                p.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        Vehicle v = new Vehicle();
        v.id = Long.parseLong(p.getProperty("id"));
        v.plate = p.getProperty("plate");
        v.privateCode = p.getProperty("privateCode");
        v.iconCode = Integer.parseInt(p.getProperty("iconCode"));
        v.driverName = p.getProperty("driverName", "");
        v.driverPhone = p.getProperty("driverPhone", "");
        v.driverLicense = p.getProperty("driverLicense", "");
        v.vin = p.getProperty("vin", "");
        v.memoryStatus = p.getProperty("memoryStatus", "");
        v.printerStatus = p.getProperty("printerStatus", "");
        v.speedLimit = Integer.parseInt(p.getProperty("speedLimit", "80"));
        v.battery = Integer.parseInt(p.getProperty("battery", "100"));
        v.fuelCapacity = Float.parseFloat(p.getProperty("fuel.capacity", "0"));
        v.fuelStart = Float.parseFloat(p.getProperty("fuel.startOfDay", "0"));
        v.fuelPer100 = Float.parseFloat(p.getProperty("fuel.litersPer100km", "0"));
        v.feeState = Integer.parseInt(p.getProperty("fee.state", "0"));
        v.feeReason = p.getProperty("fee.reason", "");
        v.feeOutOfDays = Integer.parseInt(p.getProperty("fee.outOfFeeDays", "0"));
        v.feeMaturityDays = Integer.parseInt(p.getProperty("fee.maturityDays", "0"));
        v.lockReason = p.getProperty("lock.reason");
        v.cameraChannels = Integer.parseInt(p.getProperty("camera.channels", "0"));
        v.cameraMinutes = Integer.parseInt(p.getProperty("camera.everyMinutes", "30"));
        v.cameraImages = p.getProperty("camera.images", "");
        String temps = p.getProperty("temperatures");
        if (temps != null) {
            String[] t = temps.split("\\s+");
            v.temperatures = new double[t.length];
            for (int i = 0; i < t.length; i++) {
                v.temperatures[i] = Double.parseDouble(t[i]);
            }
        }
        int phase = (int) Math.round(Double.parseDouble(p.getProperty("phaseMinutes", "0")) * 60);
        v.track = new Track(track, phase, config("report.seconds"));
        return v;
    }

    private static List<String[]> rows(Path f, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] a = line.split(separator, -1);
                for (int i = 0; i < a.length; i++) {
                    a[i] = a[i].trim();
                }
                rows.add(a);
            }
        }
        return rows;
    }
}
