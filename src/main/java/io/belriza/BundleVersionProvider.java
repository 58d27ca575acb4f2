package io.belriza;

/**
 * Gives the bundle version sent with each event.
 */
interface BundleVersionProvider {
    int getVersion();
}
