/*
 * Wraps a task so that a rejection restarts it until the retry budget is spent; a resolution
 * passes straight through.
 */
package io.belriza;

class RetryingTask<T, E> implements Task<T, E> {
    private final Task<T, E> task;
    private final int retries;

    RetryingTask(Task<T, E> task, int retries) {
        this.task = task;
        this.retries = retries;
    }

    public void execute(Promise<T, E> promise) {
        this.executeWithRetries(promise, this.retries);
    }

    private void executeWithRetries(final Promise<T, E> promise, final int remainingRetries) {
        this.task.execute(new Promise<T, E>() {
            public void resolve(T value) {
                promise.resolve(value);
            }

            public void reject(E exception) {
                // Counts down from the constructor value: with 3 retries, rejections at 3, 2 and 1
                // trigger a retry, and the one at 0 reaches the caller, so there are four attempts
                // in all. Each retry runs from within the failed attempt's reject call.
                if (remainingRetries <= 0) {
                    promise.reject(exception);
                } else {
                    RetryingTask.this.executeWithRetries(promise, remainingRetries - 1);
                }
            }
        });
    }
}
