package io.belriza;

/**
 * Unit of an event's value; null marks a plain event.
 */
public enum Unit {
    SECONDS,
}
