package io.belriza;

/**
 * Parses a version name such as "2.3.1" into 2 and 3. A missing or non-numeric part is 0, and
 * null gives 0 and 0.
 */
class VersionImpl implements Version {
    private final int major;
    private final int minor;

    VersionImpl(String versionName) {
        final String[] parts = versionName == null ? new String[0] : versionName.split("\\.");
        this.major = part(parts, 0);
        this.minor = part(parts, 1);
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMajor() {
        return this.major;
    }

    public int getMinor() {
        return this.minor;
    }
}
