package io.belriza;

import java.util.concurrent.Future;

/**
 * Shortens affiliate links; see {@link SdkBuilder#setUrlShortener(UrlShortener)}.
 */
public interface UrlShortener {
    Future<String> shorten(String url);
}
