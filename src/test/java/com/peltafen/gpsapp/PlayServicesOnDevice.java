package com.peltafen.gpsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Makes the Robolectric device one that has Google Play services, as a phone from a shop has:
 * the packages com.google.android.gms and com.android.vending (the Play Store) installed and
 * enabled, at the version that play-services-basement 17.0.0 requires, and both signed with
 * Google's certificate. These are what GoogleApiAvailability checks on a phone (besides the app's
 * own com.google.android.gms.version meta-data); the check itself is not touched.
 */
public final class PlayServicesOnDevice {

    private PlayServicesOnDevice() {
    }

    public static void install() {
        Signature google = new Signature(googleCertificate());
        for (String name : new String[]{GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE,
                GooglePlayServicesUtil.GOOGLE_PLAY_STORE_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * Google's public signing certificate, read from the first entry of the list that the
     * library's signature check (GoogleSignatureVerifier) accepts; its obfuscated names are those
     * of play-services-basement 17.0.0.
     */
    private static byte[] googleCertificate() {
        try {
            Field accepted = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            accepted.setAccessible(true);
            Object certificate = ((Object[]) accepted.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(certificate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("play-services-basement is not 17.0.0", e);
        }
    }
}
