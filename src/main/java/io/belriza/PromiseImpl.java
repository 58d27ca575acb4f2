package io.belriza;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes on the first resolve or reject and drops any later one, so the wrapped promise settles
 * once.
 */
class PromiseImpl<V, E> implements Promise<V, E> {
    private final Promise<V, E> promise;
    private final AtomicBoolean settled = new AtomicBoolean(false);

    PromiseImpl(Promise<V, E> promise) {
        this.promise = promise;
    }

    public void resolve(V value) {
        if (this.settled.compareAndSet(false, true)) {
            this.promise.resolve(value);
        }
    }

    public void reject(E exception) {
        if (this.settled.compareAndSet(false, true)) {
            this.promise.reject(exception);
        }
    }
}
