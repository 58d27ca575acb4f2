package io.belriza;

import android.content.Context;

import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Sends the device's data, the advertiser id and the install referrer to the backend, and stores
 * the answer. A referrer that failed is logged and left out, as is a missing advertiser id.
 */
class AttributionTask implements Task<AttributionResponse, Exception> {
    private final Context context;
    private final Future<String> advertiserId;
    private final Future<ReferrerDetails> referrerDetails;
    private final String apiToken;
    private final HttpClient httpClient;
    private final Logger logger;

    AttributionTask(Context context, Future<String> advertiserId, Future<ReferrerDetails> referrerDetails, Environment environment, String apiToken, HttpClient httpClient, Logger logger) {
        this.context = context;
        this.advertiserId = advertiserId;
        this.referrerDetails = referrerDetails;
        this.apiToken = apiToken;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    public void execute(Promise<AttributionResponse, Exception> promise) {
        try {
            final DeviceInfo deviceInfo = DeviceInfo.getInstance();
            final JSONObject body = new JSONObject();
            body.put("androidId", deviceInfo.getAndroidId(this.context));
            body.put("packageName", this.context.getPackageName());
            body.put("appVersion", deviceInfo.getAppVersion(this.context));
            // The advertiser id's reader logs its own failure and resolves null, so it never rejects.
            body.put("advertiserId", this.advertiserId.get());
            try {
                final ReferrerDetails referrer = this.referrerDetails.get();
                body.put("installReferrer", referrer.getInstallReferrer());
                body.put("referrerClickTimestampSeconds", referrer.getReferrerClickTimestampSeconds());
                body.put("installBeginTimestampSeconds", referrer.getInstallBeginTimestampSeconds());
            } catch (ExecutionException e) {
                this.logger.error("Failed to read install referrer", e);
            }
            final String answer = this.httpClient.post(Environment.Route.ATTRIBUTION, this.apiToken, body);
            final AttributionResponse response = new AttributionResponse(answer);
            Store.saveResponse(this.context, answer);
            promise.resolve(response);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
