/*
 * Reads device and app facts straight from Android services and system properties on each call,
 * caching nothing, and falls back to null or "none" where a service or value is absent.
 */
package io.belriza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Reads the device and app data sent with attributions and events.
 */
class DeviceInfo {
    /**
     * One shared instance; the class keeps no state, so sharing it across threads and callers is
     * harmless.
     */
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    static DeviceInfo getInstance() {
        return INSTANCE;
    }

    String getAppVersion(Context context) {
        try {
            // The versionName itself may also be null; VersionImpl turns a null name into 0.0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only when the app's own package is not found, which leaves the version out of the
            // payload.
            return null;
        }
    }

    String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SIM's country, else the network's, else null.
     */
    String getCountryIso(Context context) {
        // The service lookup can give null, for example on devices without telephony, and then no
        // country is known.
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        final String sim = telephony.getSimCountryIso();
        // TextUtils.isEmpty treats both null and "" as empty, so an empty SIM country falls
        // through to the network's.
        if (!TextUtils.isEmpty(sim)) {
            return sim;
        }
        final String network = telephony.getNetworkCountryIso();
        return TextUtils.isEmpty(network) ? null : network;
    }

    String getDeviceLocale(Context context) {
        // Uses the JVM default locale, for example "en_US"; the context is not consulted.
        return Locale.getDefault().toString();
    }

    @SuppressWarnings("deprecation")
    String getConnectionType(Context context) {
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        final NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Only Wi-Fi and mobile are named; Ethernet, VPN or any other connected type reports
        // "other".
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : network.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    int getOSLevel() {
        return Build.VERSION.SDK_INT;
    }
}
