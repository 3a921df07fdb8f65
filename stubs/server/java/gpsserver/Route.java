/*
 * Stand-in for the app's GPS server (stubs/server): what it works out from a run of reports: the
 * route points, stops, GSM gaps, trips and the day's figures.
 */
package gpsserver;

import gpsserver.Track.Report;

import java.util.ArrayList;
import java.util.List;

public class Route {

    public static class Stop {
        public int startIndex, endIndex;
        public Report first, last;
    }

    public static class Gap {
        public int startPoint, endPoint;
        public Report before, after;
    }

    public static class Trip {
        public Report start, end;
        public double meters;
        public int indexInDay;
    }

    /** Points of the route: a standing vehicle gives only its first and last report. */
    public final List<Report> points = new ArrayList<>();
    public final List<Stop> stops = new ArrayList<>();
    public final List<Gap> gaps = new ArrayList<>();
    public final List<Trip> trips = new ArrayList<>();
    public double meters;

    /**
     * reports: in time order, as the device sent them; stopSeconds: the shortest standstill that
     * counts as a stop.
     */
    public Route(List<Report> reports, int reportSeconds, int stopSeconds) {
        Trip trip = null;
        int i = 0;
        while (i < reports.size()) {
            // A run: reports at one place with no gap in between.
            int last = i;
            while (last + 1 < reports.size() && !isGap(reports, last + 1, reportSeconds)
                    && reports.get(last + 1).samePlace(reports.get(i))) {
                last++;
            }
            Report first = reports.get(i), end = reports.get(last);
            if (i > 0 && isGap(reports, i, reportSeconds)) {
                Gap gap = new Gap();
                gap.startPoint = points.size() - 1;
                gap.endPoint = points.size();
                gap.before = reports.get(i - 1);
                gap.after = first;
                gaps.add(gap);
            }
            if (i > 0) {
                double d = Geo.distance(reports.get(i - 1).lat, reports.get(i - 1).lng, first.lat, first.lng);
                meters += d;
                if (trip != null) {
                    trip.meters += d;
                }
            }
            boolean isStop = first.stopped() && end.time - first.time >= stopSeconds;
            if (isStop) {
                Stop stop = new Stop();
                stop.startIndex = points.size();
                stop.endIndex = last > i ? points.size() + 1 : points.size();
                stop.first = first;
                stop.last = end;
                stops.add(stop);
                if (trip != null) {
                    trip.end = first;
                    addTrip(trip);
                }
                trip = null;
            } else if (trip == null) {
                trip = new Trip();
                trip.start = first;
            }
            points.add(first);
            if (last > i) {
                points.add(end);
            }
            if (isStop) {
                trip = new Trip();
                trip.start = end;
            }
            i = last + 1;
        }
        if (trip != null && !reports.isEmpty()) {
            trip.end = reports.get(reports.size() - 1);
            addTrip(trip);
        }
    }

    private void addTrip(Trip trip) {
        if (trip.meters > 0) {
            trip.indexInDay = trips.size();
            trips.add(trip);
        }
    }

    private static boolean isGap(List<Report> reports, int i, int reportSeconds) {
        return reports.get(i).time - reports.get(i - 1).time > reportSeconds;
    }

    /** How long the stop lasted, in seconds. */
    public static int seconds(Stop stop) {
        return (int) (stop.last.time - stop.first.time);
    }

    /** The day's figures of GetVehicleOnlineDetail, from the day's reports up to now. */
    public static class DayFigures {
        public int speedOverCount, doorOpenCount, drivingSecondsInDay, drivingSecondsContinuous, longDrivingCount;
        public int stopCount, stopSeconds;
        public double km;

        public DayFigures(List<Report> day, int speedLimit, int reportSeconds, int stopSeconds, int maxContinuousSeconds) {
            Route route = new Route(day, reportSeconds, stopSeconds);
            km = route.meters / 1000;
            stopCount = route.stops.size();
            for (Stop s : route.stops) {
                this.stopSeconds += seconds(s);
            }
            long lastStopEnd = route.stops.isEmpty() ? Long.MIN_VALUE : route.stops.get(route.stops.size() - 1).last.time;
            int stretch = 0;
            int stopIndex = 0;
            for (int i = 0; i < day.size(); i++) {
                Report r = day.get(i), prev = i > 0 ? day.get(i - 1) : null;
                if (r.speed > speedLimit && (prev == null || prev.speed <= speedLimit)) {
                    speedOverCount++;
                }
                if ((r.state & 0x10) != 0 && (prev == null || (prev.state & 0x10) == 0)) {
                    doorOpenCount++;
                }
                while (stopIndex < route.stops.size() && route.stops.get(stopIndex).last.time <= r.time) {
                    // a stop ends a stretch of driving
                    if (stretch > maxContinuousSeconds) {
                        longDrivingCount++;
                    }
                    stretch = 0;
                    stopIndex++;
                }
                if (r.speed > 0) {
                    drivingSecondsInDay += reportSeconds;
                    stretch += reportSeconds;
                    if (r.time > lastStopEnd) {
                        drivingSecondsContinuous += reportSeconds;
                    }
                }
            }
            if (stretch > maxContinuousSeconds) {
                longDrivingCount++;
            }
        }
    }
}
