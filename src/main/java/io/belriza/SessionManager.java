package io.belriza;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A session starts when an activity resumes while none is open. A pause ends it once the grace
 * period has passed with no resume, so moving between activities stays one session. The ended
 * session is published as the event "session" with its length in seconds.
 */
class SessionManager {
    static final long GRACE_PERIOD_SECONDS = 5;

    private final BelriZaSdkImpl sdk;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    // 0 while no session is open.
    private long startedAt = 0;
    private long pausedAt = 0;
    private ScheduledFuture<?> pendingEnd = null;

    SessionManager(BelriZaSdkImpl sdk) {
        this.sdk = sdk;
    }

    synchronized void onResume(Activity activity) {
        if (this.pendingEnd != null) {
            this.pendingEnd.cancel(false);
            this.pendingEnd = null;
        }
        if (this.startedAt == 0) {
            this.startedAt = System.currentTimeMillis();
        }
    }

    synchronized void onPause(Activity activity) {
        if (this.startedAt == 0) {
            return;
        }
        this.pausedAt = System.currentTimeMillis();
        this.pendingEnd = this.scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                endSession();
            }
        }, GRACE_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void endSession() {
        // A resume that came while this waited for the lock keeps the session going.
        if (this.pendingEnd == null) {
            return;
        }
        final double seconds = (this.pausedAt - this.startedAt) / 1000.0;
        this.startedAt = 0;
        this.pendingEnd = null;
        this.sdk.publishEvent(new PublishableUserEvent("session", "", "", "", seconds, Unit.SECONDS));
    }

    void shutdown() {
        this.scheduler.shutdownNow();
    }
}
