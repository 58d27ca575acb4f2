/*
 * Implements the SDK by running each request as a task on one shared thread pool and handing back
 * its Future. Attribution, the install referrer and the advertiser id are each started lazily once
 * and cached in fields guarded by synchronized methods, so event publishing and affiliate links
 * reuse the same in-flight attribution. The constructor parses the API token, registers the
 * bundle-update receiver and lifecycle callbacks, and publishes itself through InstanceManager.
 * onDestroy undoes these steps and shuts down the pool and HTTP client, after which new
 * submissions are rejected.
 */
package io.belriza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.text.TextUtils;

import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("WeakerAccess")
class BelriZaSdkImpl extends BelriZaSdkBase {
    private final Application.ActivityLifecycleCallbacks activityLifecycleListener;
    private final SessionManager sessionManager;
    private final UrlShortener urlShortener;
    private final Environment environment;
    private final String apiToken;
    private final Context context;
    private final Version appVersionAtInstall;
    private final BundleVersionListener bundleVersionListener;
    private final ExecutorService executor;
    private final HttpClient httpClient;
    private final Application app;

    /**
     * Lazily created futures; each is set only inside a synchronized method and then reused by
     * later calls.
     */
    private Future<ReferrerDetails> referrerDetails = null;
    private Future<String> advertiserId = null;
    private Future<AttributionResponse> attributionResponse = null;

    @SuppressWarnings("deprecation")
    BelriZaSdkImpl(BelriZaSdkBuilder builder, Application app, Activity activity) {
        super(builder.logger);
        this.activityLifecycleListener = new ActivityLifecycleListener(this);
        this.sessionManager = new SessionManager(this);
        this.urlShortener = builder.urlShortener;
        // The prefix selects the environment and is stripped, so 'sandbox-abc' gives SANDBOX with
        // token 'abc'; any other token fails construction.
        if (builder.apiToken.startsWith("sandbox-")) {
            this.environment = Environment.SANDBOX;
            this.apiToken = builder.apiToken.substring("sandbox-".length());
        } else if (builder.apiToken.startsWith("prod-")) {
            this.environment = Environment.PRODUCTION;
            this.apiToken = builder.apiToken.substring("prod-".length());
        } else {
            throw new IllegalArgumentException(
                    "Failed to parse API token - it should start with 'prod-' or 'sandbox-', "
                            + "instead got '" + builder.apiToken + "'"
            );
        }
        this.context = builder.context;
        this.appVersionAtInstall = new VersionImpl(Store.getAppVersionAtInstall(this.context, DeviceInfo.getInstance().getAppVersion(context)));
        this.bundleVersionListener = new BundleVersionListener(this.context);
        this.executor = buildExecutor();
        this.httpClient = new HttpClient(this.environment);
        this.app = app;

        // Registration failures are only logged, so construction still succeeds;
        // setRegistered(true) runs only after registerReceiver returns, so onDestroy unregisters
        // only a receiver that was actually registered.
        if (builder.enableBroadcastReceiver) {
            try {
                // The action of the broadcast we listen for
                String bundleUpdatedAction = "info.applike.applikebundleloader.BUNDLE_UPDATED";

                // The category we receive the broadcast in
                String statusCategory = "info.applike.applikebundleloader.STATUS";

                IntentFilter intentFilter = new IntentFilter(bundleUpdatedAction);
                intentFilter.addCategory(statusCategory);

                this.context.registerReceiver(this.bundleVersionListener, intentFilter);
                this.bundleVersionListener.setRegistered(true);
            } catch (ReceiverCallNotAllowedException e) {
                builder.logger.info("Failed to register bundle version listener, we are not allowed to do so");
            } catch (Exception e) {
                builder.logger.error("Failed to register bundle version listener", e);
            }
        }

        if (app != null) {
            try {
                app.registerActivityLifecycleCallbacks(this.activityLifecycleListener);
                // An activity that is already resumed when the SDK is built never gets an onResume
                // callback, so the session is started for it here.
                if (activity != null) {
                    this.onResume(activity);
                }
            } catch (Exception e) {
                builder.logger.error("Failed to register activity lifecycle listener", e);
            }
        }

        // Publishing the instance happens last, once every field is assigned.
        InstanceManager.setInstance(this);
    }

    private static ExecutorService buildExecutor() {
        // Core and maximum size are both 30 and the queue is unbounded, so at most 30 tasks run at
        // once and the rest wait; allowCoreThreadTimeOut lets even those threads exit after 60
        // idle seconds.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(30, 30, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    void onResume(Activity activity) {
        this.sessionManager.onResume(activity);
    }

    void onPause(Activity activity) {
        this.sessionManager.onPause(activity);
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public void onDestroy() {
        // The instance is cleared first so nothing new finds it while it is being torn down.
        InstanceManager.clearInstance(this);

        this.sessionManager.shutdown();

        if (this.app != null) {
            try {
                this.app.unregisterActivityLifecycleCallbacks(this.activityLifecycleListener);
            } catch (Exception e) {
                this.logger.error("Failed to unregister activity lifecycle listener", e);
            }
        }

        try {
            if (this.bundleVersionListener.isRegistered()) {
                this.context.unregisterReceiver(this.bundleVersionListener);
                this.bundleVersionListener.setRegistered(false);
            }
        } catch (Exception e) {
            this.logger.error("Failed to unregister bundle version listener", e);
        }

        // shutdown lets queued tasks finish but rejects new ones, so any SDK call that submits
        // work after this throws RejectedExecutionException.
        this.executor.shutdown();
        this.httpClient.shutdown();
    }

    /**
     * Synchronized so concurrent callers share one attribution run instead of starting several.
     */
    public synchronized Future<AttributionResponse> attributeUser() {
        // When no re-attribution is due, an in-memory future or the stored response is returned
        // without network work; a missing or unparsable stored response falls through to a fresh
        // attribution.
        if (!Store.needsReAttribution(this.context)) {
            if (this.attributionResponse != null) {
                return this.attributionResponse;
            }

            try {
                AttributionResponse response = Store.getStoredResponse(this.context);
                if (response != null) {
                    this.attributionResponse = new ValueFuture<AttributionResponse>(response);
                    return this.attributionResponse;
                }
            } catch (Exception e) {
                this.logger.error("Failed to parse stored response data", e);
            }
        }

        // The referrer read is started once and shared by every later attribution attempt.
        if (this.referrerDetails == null) {
            this.referrerDetails = this.executeAsFuture(new InstallReferrerReader(this.context));
        }

        // A finished Future that reaches here failed or is out of date, so attribution runs again.
        if (this.attributionResponse == null || this.attributionResponse.isDone()) {
            // Three retries allow up to four attempts of the attribution request.
            final RetryingTask<AttributionResponse, Exception> task = new RetryingTask<AttributionResponse, Exception>(
                    new AttributionTask(this.context, this.getAdvertiserId(), this.referrerDetails, this.environment, this.apiToken, this.httpClient, this.logger),
                    3
            );
            this.attributionResponse = this.executeAsFuture(task);
        }

        return this.attributionResponse;
    }

    /**
     * Reads persisted data directly and ignores any in-flight future, so it returns null before
     * the first attribution is stored or when the stored data cannot be parsed.
     */
    public AttributionResponse getCachedAttribution() {
        try {
            return Store.getStoredResponse(this.context);
        } catch (Exception e) {
            this.logger.error("Failed to parse stored response data", e);
            return null;
        }
    }

    public Future<?> publishEvent(PublishableUserEvent userEvent) {
        this.logger.debug("Publishing event " + userEvent);
        // Passing attributeUser() means that publishing an event also starts attribution if it has
        // not run; five retries allow up to six attempts.
        return this.executeAsFuture(new RetryingTask<>(
                new PublishEventTask(
                        this.context,
                        userEvent,
                        this.getAdvertiserId(),
                        this.attributeUser(),
                        this.bundleVersionListener,
                        this.environment,
                        this.httpClient,
                        this.apiToken
                ),
                5
        ));
    }

    public Version getAppVersionAtInstall() {
        return this.appVersionAtInstall;
    }

    public Future<String> getAffiliateLink(String channel) {
        // Runs on the pool and blocks there on the attribution result, so the link waits for
        // attribution to finish and is rejected if attribution fails.
        return this.executeAsFuture(new Task<String, Exception>() {
            @Override
            public void execute(Promise<String, Exception> promise) {
                try {
                    // Every '.debug' substring is removed, for example 'com.example.app.debug'
                    // becomes 'com.example.app'.
                    final String packageName = context.getPackageName().replace(".debug", "");
                    String longUrl = environment.getAffiliateDomain() + "/android/" + packageName + "/" + attributeUser().get().getUuid().toString();

                    if (channel != null) {
                        try {
                            // The channel is form-encoded, so 'summer sale' is appended as
                            // 'summer+sale'; if encoding fails, the link is built without the
                            // channel.
                            longUrl += "?channel=" + URLEncoder.encode(channel, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            logger.error("Failed to encode channel with utf-8", e);
                        }
                    }

                    try {
                        // The shortener gets at most five seconds; a timeout, an error or an empty
                        // result falls back to the long URL.
                        final String shortUrl = urlShortener.shorten(longUrl).get(5L, TimeUnit.SECONDS);
                        if (!TextUtils.isEmpty(shortUrl)) {
                            promise.resolve(shortUrl);
                            return;
                        }
                    } catch (Exception e) {
                        logger.error("Failed to shorten url", e);
                    }

                    promise.resolve(longUrl);
                } catch (Exception e) {
                    promise.reject(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <V> void toPromise(final Future<V> future, final Promise<V, Exception> promise) {
        // The wait on the future runs on the pool, so the caller is not blocked.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Promise<V, Exception> target = new PromiseImpl<V, Exception>(promise);
                try {
                    target.resolve(future.get());
                } catch (ExecutionException e) {
                    // The task's own exception is unwrapped for the promise; a cause that is not
                    // an Exception, such as an Error, leaves the ExecutionException itself as the
                    // rejection.
                    final Throwable cause = e.getCause();
                    target.reject(cause instanceof Exception ? (Exception) cause : e);
                } catch (Exception e) {
                    target.reject(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Future<T> executeAsFuture(Task<T, Exception> task) {
        // TaskFuture is itself the Runnable handed to the pool, so the caller gets the same object
        // whose execution runs the task.
        final TaskFuture<T> future = new TaskFuture<T>(task);
        this.executor.execute(future);
        return future;
    }

    /**
     * Synchronized and lazy, so attribution and every published event share one advertiser id
     * lookup.
     */
    private synchronized Future<String> getAdvertiserId() {
        if (this.advertiserId == null) {
            this.advertiserId = this.executeAsFuture(new AdvertiserIdReaderTask(this.context, this.logger));
        }
        return this.advertiserId;
    }
}
