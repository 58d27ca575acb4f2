package io.belriza;

import java.util.concurrent.Future;

/**
 * The builder's default: no shortening service is configured, so the URL is handed back as it is.
 */
class DefaultUrlShortener implements UrlShortener {
    public Future<String> shorten(String url) {
        return new ValueFuture<String>(url);
    }
}
