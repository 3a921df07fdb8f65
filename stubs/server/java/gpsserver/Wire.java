/*
 * Stand-in for the app's GPS server (stubs/server): the records that several replies share, written
 * with the app's own ExtendedByteBuffer in the order the app reads them (VehicleOnline.parseVehicle,
 * CompanyConfig.getCompanyConfig, LockedVehicle.parseLockVehicle, VehicleOnlineMessage).
 */
package gpsserver;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Wire {
    /** Times on the wire are UTC epoch seconds + 7 h. */
    public static final int WIRE_OFFSET = 25200;

    public static long wire(long utcSeconds) {
        return utcSeconds + WIRE_OFFSET;
    }

    public static long utc(long wireSeconds) {
        return wireSeconds - WIRE_OFFSET;
    }

    /** UTC seconds of the local (UTC+7) midnight that starts the day of t. */
    public static long dayStart(long utcSeconds) {
        return Math.floorDiv(wire(utcSeconds), 86400L) * 86400 - WIRE_OFFSET;
    }

    public static String date(long utcSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        f.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        return f.format(new Date(utcSeconds * 1000));
    }

    /**
     * The 12 fields of VEHICLE_ONLINE; with fee, the 17-field record of GetLoginV4 and
     * GetVehicleOnlineV2.
     */
    static void putVehicle(ExtendedByteBuffer b, Data.Vehicle v, Track.Report r, boolean fee, Data data, long now) {
        b.putLong(v.id);
        b.putShortString(v.plate);
        b.putLatLng(new LatLng(r.lat, r.lng));
        b.putInt(r.state);
        b.putInt(r.speed);
        b.putShortString(v.driverName);
        b.putShortString(v.driverPhone);
        b.putInt(r.direction);
        b.putLong(wire(r.gpsTime));
        b.putLong(wire(r.time));
        b.putInt(v.iconCode);
        b.putShortString(v.privateCode);
        if (fee) {
            b.putByte((byte) v.feeState);
            b.putShortString(v.feeReason);
            b.putLong(feeDate(v.feeOutOfDays, now));
            b.putLong(feeDate(v.feeMaturityDays, now));
            b.putShortString(feeMessage(v, data, now));
        }
    }

    /** Wire time of the local midnight so many days from today; 0 when the data gives none. */
    static long feeDate(int days, long now) {
        return days == 0 ? 0 : wire(dayStart(now) + days * 86400L);
    }

    /** The fee text of the vehicle's fee state, from the company's templates. */
    static String feeMessage(Data.Vehicle v, Data data, long now) {
        String template = data.company.getProperty("fee.message." + v.feeState,
                v.feeState == 0 || v.feeState == 4 ? "" : data.company.getProperty("fee.message.other", ""));
        return template.replace("{plate}", v.plate)
                .replace("{reason}", v.feeReason)
                .replace("{outOfFee}", date(dayStart(now) + v.feeOutOfDays * 86400L))
                .replace("{maturity}", date(dayStart(now) + v.feeMaturityDays * 86400L));
    }

    static void putLocks(ExtendedByteBuffer b, Data.User u) {
        short n = 0;
        for (Data.Vehicle v : u.vehicles) {
            n += v.lockReason != null ? 1 : 0;
        }
        b.putShort(n);
        for (Data.Vehicle v : u.vehicles) {
            if (v.lockReason != null) {
                b.putLong(v.id);
                b.putShortString(v.plate);
                b.putInt(1); // LockStatus.LOCK
                b.putShortString(v.lockReason);
            }
        }
    }

    static void putCompanyConfig(ExtendedByteBuffer b, Data data) {
        b.putShortString(data.company.getProperty("config.cameraImageServer", ""));
        for (String key : new String[]{"enableUseOnlineFromServicesWCF", "enableUpdateVehicleOnlineStopTime", "disableDiplayBGTInfo"}) {
            b.putByte((byte) data.config("config." + key));
        }
        for (String key : new String[]{"defaultTimeLossConnect", "defaultMinTimeLossGPS", "defaultMaxTimeLossGPS",
                "defaultTimeGMSNormal", "defaultMaxVelocityGray", "defaultMaxVelocityBlue", "defaultMaxVelocityOrange",
                "defaultMaxVelocityRed"}) {
            b.putInt(data.config("config." + key));
        }
        for (String key : new String[]{"enableIconStopLongTime", "enableDisplayLatLng", "enableDisplayKmGPS",
                "enableTotalKmTotaKmAccumulation", "enableDisplayDoorStatus", "useRegionPanto", "enableShowWarning"}) {
            b.putByte((byte) data.config("config." + key));
        }
        b.putInt(data.config("config.refreshTimeWarning"));
        b.putByte((byte) data.config("config.enablePrinterLine"));
        b.putByte((byte) data.config("config.enableTotalKmTotaKmAccumulationFromWCFMem"));
        b.putInt(data.config("config.periodGetFeeStatus"));
    }

    /** A CompanyConfig record of zeros, for login replies that carry no account. */
    static void putEmptyCompanyConfig(ExtendedByteBuffer b) {
        b.putShortString("");
        b.putBytes(new byte[3]);
        b.putBytes(new byte[8 * 4]);
        b.putBytes(new byte[7]);
        b.putInt(0);
        b.putBytes(new byte[2]);
        b.putInt(0);
    }
}
