package io.belriza;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.concurrent.TimeUnit;

/**
 * What the SDK keeps across starts, in its own SharedPreferences.
 */
final class Store {
    private static final String PREFERENCES = "io.belriza";
    private static final String APP_VERSION_AT_INSTALL = "appVersionAtInstall";
    private static final String RESPONSE = "attributionResponse";
    private static final String RESPONSE_SAVED_AT = "attributionResponseSavedAt";
    private static final String BUNDLE_VERSION = "bundleVersion";
    // A stored attribution older than this is renewed by the next attributeUser call.
    private static final long MAX_RESPONSE_AGE_MILLIS = TimeUnit.DAYS.toMillis(30);

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The version stored at the first call; the first call stores the one it is given.
     */
    static synchronized String getAppVersionAtInstall(Context context, String currentVersion) {
        final SharedPreferences preferences = preferences(context);
        final String stored = preferences.getString(APP_VERSION_AT_INSTALL, null);
        if (stored != null) {
            return stored;
        }
        preferences.edit().putString(APP_VERSION_AT_INSTALL, currentVersion).apply();
        return currentVersion;
    }

    static void saveResponse(Context context, String responseJson) {
        preferences(context).edit()
                .putString(RESPONSE, responseJson)
                .putLong(RESPONSE_SAVED_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Null when no response is stored; stored text that does not parse throws.
     */
    static AttributionResponse getStoredResponse(Context context) throws JSONException {
        final String json = preferences(context).getString(RESPONSE, null);
        return json == null ? null : new AttributionResponse(json);
    }

    static boolean needsReAttribution(Context context) {
        final SharedPreferences preferences = preferences(context);
        return !preferences.contains(RESPONSE)
                || System.currentTimeMillis() - preferences.getLong(RESPONSE_SAVED_AT, 0) > MAX_RESPONSE_AGE_MILLIS;
    }

    static int getBundleVersion(Context context) {
        return preferences(context).getInt(BUNDLE_VERSION, 0);
    }

    static void setBundleVersion(Context context, int bundleVersion) {
        preferences(context).edit().putInt(BUNDLE_VERSION, bundleVersion).apply();
    }
}
