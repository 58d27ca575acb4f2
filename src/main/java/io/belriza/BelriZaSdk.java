/*
 * Public contract of the attribution SDK: asynchronous attribution, event publishing, affiliate
 * links and version queries, returned as Futures, with onDestroy releasing resources.
 */
package io.belriza;

import java.util.concurrent.Future;

public interface BelriZaSdk {
    Future<AttributionResponse> attributeUser();

    AttributionResponse getCachedAttribution();

    Future<?> publishEvent(PublishableUserEvent userEvent);

    Version getAppVersionAtInstall();

    Future<String> getAffiliateLink(String channel);

    Version getSdkVersion();

    <V> void toPromise(Future<V> future, Promise<V, Exception> promise);

    void onDestroy();
}
