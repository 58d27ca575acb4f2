/*
 * Collects configuration for the SDK and passes itself to the implementation's constructor in
 * build(), which reads its package-private fields directly. Each setter returns the builder so
 * calls chain. The defaults are the Android log logger, the default URL shortener, both the
 * broadcast receiver and activity tracking enabled, and no current activity.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class BelriZaSdkBuilder implements SdkBuilder {
    final Context context;
    final String apiToken;
    Logger logger;
    UrlShortener urlShortener;
    boolean enableBroadcastReceiver;
    boolean enableActivityTracking;
    Activity currentActivity;

    public BelriZaSdkBuilder(Context context, String apiToken) {
        // Only the application context is kept, so a builder created with an Activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
        this.apiToken = apiToken;
        this.logger = new LoggerImpl();
        this.urlShortener = new DefaultUrlShortener();
        this.enableBroadcastReceiver = true;
        this.enableActivityTracking = true;
        this.currentActivity = null;
    }

    /**
     * @see SdkBuilder#setLogger(Logger)
     */
    public SdkBuilder setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * @see SdkBuilder#setUrlShortener(UrlShortener)
     */
    public SdkBuilder setUrlShortener(UrlShortener urlShortener) {
        this.urlShortener = urlShortener;
        return this;
    }

    public BelriZaSdk build() {
        final Application app;
        // Session tracking needs an Application to register lifecycle callbacks on; a null app
        // tells the implementation to skip that registration.
        if (this.enableActivityTracking) {
            if (this.context instanceof Application) {
                app = (Application) this.context;
            } else {
                this.logger.warn("(Application-)Context is not an instance of Application, session tracking will not be available");
                app = null;
            }
        } else {
            app = null;
        }
        // Throws IllegalArgumentException from the implementation when the API token lacks a
        // 'prod-' or 'sandbox-' prefix.
        return new BelriZaSdkImpl(this, app, this.currentActivity);
    }

    public SdkBuilder setEnableBroadcastReceiver(boolean enableBroadcastReceiver) {
        this.enableBroadcastReceiver = enableBroadcastReceiver;
        return this;
    }

    public SdkBuilder setEnableActivityTracking(boolean enableActivityTracking) {
        this.enableActivityTracking = enableActivityTracking;
        return this;
    }

    public SdkBuilder setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        return this;
    }
}
