package io.belriza;

import android.app.Activity;

/**
 * Configuration for the SDK. Each setter returns the builder for chaining.
 */
public interface SdkBuilder {
    /**
     * Sets a custom {@link Logger} implementation.
     */
    SdkBuilder setLogger(Logger logger);

    /**
     * Sets a {@link UrlShortener} implementation that is called by {@link BelriZaSdk#getAffiliateLink(String)}.
     */
    SdkBuilder setUrlShortener(UrlShortener urlShortener);
    /**
     * Controls whether the constructor registers the bundle-update broadcast receiver.
     */
    SdkBuilder setEnableBroadcastReceiver(boolean enableBroadcastReceiver);
    /**
     * When on, a context that is not an Application only logs a warning.
     */
    SdkBuilder setEnableActivityTracking(boolean enableActivityTracking);
    /**
     * The given activity is treated as already resumed when tracking starts.
     */
    SdkBuilder setCurrentActivity(Activity currentActivity);

    BelriZaSdk build();
}
