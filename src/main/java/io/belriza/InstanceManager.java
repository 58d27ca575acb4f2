package io.belriza;

/**
 * Keeps the one live SDK instance.
 */
final class InstanceManager {
    private static BelriZaSdkImpl instance = null;

    static synchronized void setInstance(BelriZaSdkImpl sdk) {
        instance = sdk;
    }

    /**
     * Clears the instance only when it is the given one, so an older instance's onDestroy leaves a
     * newer one in place.
     */
    static synchronized void clearInstance(BelriZaSdkImpl sdk) {
        if (instance == sdk) {
            instance = null;
        }
    }
}
