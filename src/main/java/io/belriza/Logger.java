/*
 * Logging sink the SDK writes to; replaceable through SdkBuilder.setLogger.
 */
package io.belriza;

public interface Logger {
    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Exception e);
}
