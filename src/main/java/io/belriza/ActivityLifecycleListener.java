/*
 * Forwards only activity resumes and pauses, from every activity of the application, to the SDK
 * instance given at construction. The remaining callbacks exist because the interface requires
 * them.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes activity resumes and pauses to the SDK for session tracking.
 */
class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private final BelriZaSdkImpl sdk;

    ActivityLifecycleListener(BelriZaSdkImpl sdk) {
        this.sdk = sdk;
    }

    public void onActivityResumed(Activity activity) {
        this.sdk.onResume(activity);
    }

    public void onActivityPaused(Activity activity) {
        this.sdk.onPause(activity);
    }

    /**
     * Left empty on purpose: creation, start, stop, state saving and destruction play no part in
     * what the SDK is told.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
