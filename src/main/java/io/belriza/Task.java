package io.belriza;

/**
 * A unit of work that settles the given promise, at once or later from another thread.
 */
interface Task<T, E> {
    void execute(Promise<T, E> promise);
}
