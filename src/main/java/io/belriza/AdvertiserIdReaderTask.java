package io.belriza;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertiser id. It resolves null when the user limits ad tracking, or when Google Play
 * services is missing or fails, so the SDK goes on without it.
 */
class AdvertiserIdReaderTask implements Task<String, Exception> {
    private final Context context;
    private final Logger logger;

    AdvertiserIdReaderTask(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public void execute(Promise<String, Exception> promise) {
        try {
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
            promise.resolve(info.isLimitAdTrackingEnabled() ? null : info.getId());
        } catch (Exception e) {
            this.logger.error("Failed to read advertiser id, going on without it", e);
            promise.resolve(null);
        }
    }
}
