/*
 * Sends one user event to the backend. It blocks until the advertiser id and the attribution are
 * ready, builds the payload with the attributed user's UUID and the current bundle version, then
 * posts it to the event route. Any failure along the way rejects the promise.
 */
package io.belriza;

import android.content.Context;

import java.util.concurrent.Future;

/**
 * Waits for the attribution, then sends the event's payload to the backend.
 */
class PublishEventTask implements Task<Void, Exception> {
    private final Context context;
    private final PublishableUserEvent userEvent;
    private final Future<String> advertiserId;
    private final Future<AttributionResponse> attribution;
    private final BundleVersionProvider bundleVersionProvider;
    private final HttpClient httpClient;
    private final String apiToken;

    PublishEventTask(Context context, PublishableUserEvent userEvent, Future<String> advertiserId, Future<AttributionResponse> attribution, BundleVersionProvider bundleVersionProvider, Environment environment, HttpClient httpClient, String apiToken) {
        this.context = context;
        this.userEvent = userEvent;
        this.advertiserId = advertiserId;
        this.attribution = attribution;
        this.bundleVersionProvider = bundleVersionProvider;
        this.httpClient = httpClient;
        this.apiToken = apiToken;
    }

    public void execute(Promise<Void, Exception> promise) {
        try {
            // Both get() calls block this task's thread; a failed attribution makes get() throw
            // ExecutionException, which rejects the event instead of sending it without a user.
            final JSONEncodable payload = this.userEvent.build(this.context, DeviceInfo.getInstance(), this.advertiserId.get(), this.attribution.get().getUuid(), this.bundleVersionProvider);
            // HttpClient.post throws IOException on an answer that is not 2xx, so a refused event
            // also ends in the catch below.
            this.httpClient.post(Environment.Route.TRACK_EVENT, this.apiToken, payload.toJSON(new Formatter()));
            // Void result: success carries null.
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
