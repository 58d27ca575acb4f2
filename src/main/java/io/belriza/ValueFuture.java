package io.belriza;

import java.util.concurrent.FutureTask;

/**
 * A Future that is already completed with the given value.
 */
class ValueFuture<T> extends FutureTask<T> {
    ValueFuture(T value) {
        super(TaskFuture.NOTHING, value);
        this.run();
    }
}
