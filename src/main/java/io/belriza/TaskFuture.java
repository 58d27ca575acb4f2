package io.belriza;

import java.util.concurrent.FutureTask;

/**
 * Runs a task on the executor and completes when its promise settles, which may be after run()
 * returns. A rejection, or an exception thrown by the task itself, makes get() throw
 * ExecutionException with that exception as its cause. Only the first outcome counts.
 */
class TaskFuture<T> extends FutureTask<T> {
    static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final Task<T, Exception> task;

    TaskFuture(Task<T, Exception> task) {
        super(NOTHING, null);
        this.task = task;
    }

    @Override
    public void run() {
        try {
            this.task.execute(new Promise<T, Exception>() {
                public void resolve(T value) {
                    TaskFuture.this.set(value);
                }

                public void reject(Exception exception) {
                    TaskFuture.this.setException(exception);
                }
            });
        } catch (Exception e) {
            this.setException(e);
        }
    }
}
