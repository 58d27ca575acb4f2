package io.belriza;

/**
 * Holds what every SDK instance shares: its logger and the SDK's own version.
 */
abstract class BelriZaSdkBase implements BelriZaSdk {
    // Keep equal to the version in pom.xml.
    private static final String SDK_VERSION = "1.0.0";

    final Logger logger;

    BelriZaSdkBase(Logger logger) {
        this.logger = logger;
    }

    static Version currentSdkVersion() {
        return new VersionImpl(SDK_VERSION);
    }

    public Version getSdkVersion() {
        return currentSdkVersion();
    }
}
