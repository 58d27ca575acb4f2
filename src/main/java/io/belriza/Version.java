package io.belriza;

/**
 * Major and minor part of a version name.
 */
public interface Version {
    int getMajor();

    int getMinor();
}
