package io.belriza;

/**
 * Receives the outcome of a task: one value or one exception.
 */
public interface Promise<T, E> {
    void resolve(T value);

    void reject(E exception);
}
