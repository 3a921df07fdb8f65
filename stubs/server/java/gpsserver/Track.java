/*
 * Stand-in for the app's GPS server (stubs/server): a vehicle's timed track.
 *
 * A track is a closed loop of timed waypoints that repeats for ever on the UTC clock (shifted by the
 * vehicle's phase). The vehicle moves in a straight line from one waypoint to the next; the flags of
 * a waypoint hold for the leg that starts there. The device reports on a fixed grid of
 * report.seconds, except on "nogsm" legs (no report at all); on "nogps" legs it reports the position
 * where GPS was lost, with speed 0 and the old GPS time.
 */
package gpsserver;

import java.util.ArrayList;
import java.util.List;

public class Track {

    /** State bits of VehicleOnline.vehicleState, by the flag names used in the track files. */
    static int stateBit(String flag) {
        switch (flag) {
            case "off": return 0x8;
            case "door": return 0x10;
            case "acoff": return 0x20;
            case "trip": return 0x400;
            case "mix": return 0x4000;
            case "dump": return 0x8000;
            default: return 0;
        }
    }

    static class Leg {
        int start, end; // seconds into the cycle
        double lat0, lng0, lat1, lng1;
        int speed, direction, state;
        boolean noGps, noGsm;
    }

    /** One report of the device. Times are UTC epoch seconds. */
    public static class Report {
        public final long time;
        public final double lat, lng;
        public final int speed, direction, state;
        public final long gpsTime;

        public Report(long time, double lat, double lng, int speed, int direction, int state, long gpsTime) {
            this.time = time;
            this.lat = lat;
            this.lng = lng;
            this.speed = speed;
            this.direction = direction;
            this.state = state;
            this.gpsTime = gpsTime;
        }

        public boolean gpsValid() {
            return gpsTime == time;
        }

        /** Standing still with a GPS fix. */
        public boolean stopped() {
            return speed == 0 && gpsValid();
        }

        boolean samePlace(Report o) {
            return lat == o.lat && lng == o.lng;
        }
    }

    final int cycle;
    final int phase;
    final int reportSeconds;
    final Leg[] legs;

    /** rows: minute, lat, lng, flags... ; the last row closes the loop at the cycle length. */
    Track(List<String[]> rows, int phaseSeconds, int reportSeconds) {
        this.phase = phaseSeconds;
        this.reportSeconds = reportSeconds;
        legs = new Leg[rows.size() - 1];
        for (int i = 0; i < legs.length; i++) {
            String[] a = rows.get(i), b = rows.get(i + 1);
            Leg leg = new Leg();
            leg.start = (int) Math.round(Double.parseDouble(a[0]) * 60);
            leg.end = (int) Math.round(Double.parseDouble(b[0]) * 60);
            leg.lat0 = Double.parseDouble(a[1]);
            leg.lng0 = Double.parseDouble(a[2]);
            leg.lat1 = Double.parseDouble(b[1]);
            leg.lng1 = Double.parseDouble(b[2]);
            for (int f = 3; f < a.length; f++) {
                leg.state |= stateBit(a[f]);
                leg.noGps |= a[f].equals("nogps");
                leg.noGsm |= a[f].equals("nogsm");
            }
            double meters = Geo.distance(leg.lat0, leg.lng0, leg.lat1, leg.lng1);
            leg.speed = meters == 0 ? 0 : (int) Math.round(meters / (leg.end - leg.start) * 3.6);
            leg.direction = meters == 0 ? -1 : (int) Math.round(Geo.bearing(leg.lat0, leg.lng0, leg.lat1, leg.lng1)) % 360;
            legs[i] = leg;
        }
        cycle = legs[legs.length - 1].end;
        // A standing vehicle keeps the heading it arrived with.
        for (int i = 0; i < legs.length; i++) {
            for (int k = 1; legs[i].direction < 0 && k <= legs.length; k++) {
                int d = legs[(i - k + legs.length) % legs.length].direction;
                if (d >= 0 || k == legs.length) {
                    legs[i].direction = Math.max(d, 0);
                }
            }
        }
    }

    private Leg legAt(long offset) {
        for (Leg leg : legs) {
            if (offset < leg.end) {
                return leg;
            }
        }
        return legs[legs.length - 1];
    }

    /** The report the device sent at grid time s, or null when it was silent (no GSM). */
    Report reportOnGrid(long s) {
        long off = Math.floorMod(s + phase, (long) cycle);
        Leg leg = legAt(off);
        if (leg.noGsm) {
            return null;
        }
        if (leg.noGps) {
            return new Report(s, leg.lat0, leg.lng0, 0, leg.direction, leg.state, s - (off - leg.start));
        }
        double f = (off - leg.start) / (double) (leg.end - leg.start);
        return new Report(s, leg.lat0 + (leg.lat1 - leg.lat0) * f, leg.lng0 + (leg.lng1 - leg.lng0) * f,
                leg.speed, leg.direction, leg.state, s);
    }

    /** The last report sent at or before t. */
    Report reportAt(long t) {
        long s = Math.floorDiv(t, (long) reportSeconds) * reportSeconds;
        for (int guard = 0; guard <= cycle / reportSeconds; guard++, s -= reportSeconds) {
            Report r = reportOnGrid(s);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** All reports sent in [from, to]. */
    List<Report> reports(long from, long to) {
        List<Report> list = new ArrayList<>();
        for (long s = Math.floorDiv(from + reportSeconds - 1, (long) reportSeconds) * reportSeconds; s <= to; s += reportSeconds) {
            Report r = reportOnGrid(s);
            if (r != null) {
                list.add(r);
            }
        }
        return list;
    }
}
