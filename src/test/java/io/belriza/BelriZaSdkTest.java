/*
 * Drives the SDK end to end under Robolectric against a local MockWebServer. Each test queues the
 * server's answers, builds SDK instances through started(), and reads back what was sent with
 * body(). The tests cover attribution and its renewal, event delivery and payload, versions,
 * affiliate links, toPromise, session events, the bundle-version broadcast and logger warnings.
 * Main-looper work such as broadcasts and activity lifecycles runs through runOnMainSync, to match
 * the instrumentation-test looper mode.
 */
package io.belriza;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class BelriZaSdkTest {
    private static final UUID USER = UUID.fromString("3f2c1d7e-6b1a-4f0e-9c8d-2a5b7e9f1c3d");
    /**
     * A 200 answer whose JSON holds the fixed user, the shape AttributionResponse parses.
     */
    private static final MockResponse ATTRIBUTED = new MockResponse().setBody("{\"uuid\":\"" + USER + "\"}");
    /**
     * HttpClient turns any non-2xx answer into an IOException, so each FAILED queued makes exactly
     * one request fail.
     */
    private static final MockResponse FAILED = new MockResponse().setResponseCode(500);

    private final MockWebServer server = new MockWebServer();
    /**
     * Every SDK a test builds, so tearDown can call onDestroy on each and none outlives its test.
     */
    private final List<BelriZaSdk> sdks = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws IOException {
        this.server.start();
        final String url = this.server.url("/").toString();
        // The mock server's URL ends in '/', and the last character is cut so the property holds
        // the base without it.
        System.setProperty("io.belriza.server", url.substring(0, url.length() - 1));
        this.app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws IOException {
        for (BelriZaSdk sdk : this.sdks) {
            sdk.onDestroy();
        }
        this.server.shutdown();
        // Cleared so a later test does not reach a server that has been shut down.
        System.clearProperty("io.belriza.server");
    }

    private BelriZaSdk started(SdkBuilder builder) {
        final BelriZaSdk sdk = builder.build();
        this.sdks.add(sdk);
        return sdk;
    }

    private BelriZaSdk started() {
        return this.started(new BelriZaSdkBuilder(this.app, "sandbox-secret"));
    }

    private JSONObject body(String path) throws Exception {
        // Waits up to 15 seconds (the 5-second grace period plus 10), long enough for a session
        // event sent only after the grace period. If no request comes in time, takeRequest gives
        // null and the next line fails the test.
        final RecordedRequest request = this.server.takeRequest(SessionManager.GRACE_PERIOD_SECONDS + 10, SECONDS);
        assertEquals(path, request.getPath());
        assertEquals("secret", request.getHeader(HttpClient.API_TOKEN_HEADER));
        return new JSONObject(request.getBody().readUtf8());
    }

    private static UUID uuid(BelriZaSdk sdk) throws Exception {
        return sdk.attributeUser().get(10, SECONDS).getUuid();
    }

    private void setVersionName(String versionName) {
        // Sets the versionName that DeviceInfo.getAppVersion later reads from the package manager.
        shadowOf(this.app.getPackageManager()).getInternalMutablePackageInfo(this.app.getPackageName()).versionName = versionName;
    }

    @Test
    public void attributeUserSendsDeviceDataAndReferrerAndKeepsTheAnswer() throws Exception {
        PlayStore.install(this.app, "utm_source=news");
        // Puts ANDROID_ID into Robolectric's secure settings, where DeviceInfo.getAndroidId reads
        // it.
        Settings.Secure.putString(this.app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        this.server.enqueue(ATTRIBUTED);
        final BelriZaSdk sdk = this.started();
        // Nothing is stored before the first attribution, so there is no cached answer yet.
        assertNull(sdk.getCachedAttribution());

        assertEquals(USER, uuid(sdk));
        final JSONObject sent = this.body("/v0/attribute");
        assertEquals("device-1", sent.getString("androidId"));
        assertEquals(this.app.getPackageName(), sent.getString("packageName"));
        assertEquals("utm_source=news", sent.getString("installReferrer"));
        assertEquals(USER, sdk.getCachedAttribution().getUuid());

        // A second SDK finds the fresh stored answer and does not ask again, so the request count
        // stays at 1.
        assertEquals(USER, uuid(this.started()));
        assertEquals(1, this.server.getRequestCount());
    }

    @Test
    public void attributionTriesFourTimesAndRenewsAStoredAnswerThatIsOldOrUnreadable() throws Exception {
        for (int i = 0; i < 4; i++) {
            this.server.enqueue(FAILED);
        }
        final BelriZaSdk sdk = this.started();
        // Four failed answers in a row make attributeUser fail, with the IOException from
        // HttpClient as the cause.
        final ExecutionException failure = assertThrows(ExecutionException.class, () -> sdk.attributeUser().get(10, SECONDS));
        assertTrue(failure.getCause() instanceof IOException);

        for (int i = 0; i < 3; i++) {
            this.server.enqueue(FAILED);
        }
        this.server.enqueue(ATTRIBUTED);
        assertEquals(USER, uuid(sdk));
        // 8 = the 4 failed requests of the first call plus 3 failed and 1 successful of the
        // second, so three failures still end in success.
        assertEquals(8, this.server.getRequestCount());

        // A stored answer past its age, or unreadable, is renewed.
        final SharedPreferences stored = this.app.getSharedPreferences("io.belriza", Context.MODE_PRIVATE);
        // First the saved time is set to 0, far past the 30-day age, so the next SDK re-attributes
        // and stores a fresh answer and time. Then the answer is made unparsable text while its
        // time is fresh, so only the parse failure can cause that renewal.
        for (SharedPreferences.Editor edit : Arrays.asList(stored.edit().putLong("attributionResponseSavedAt", 0), stored.edit().putString("attributionResponse", "{"))) {
            edit.commit();
            this.server.enqueue(ATTRIBUTED);
            assertEquals(USER, uuid(this.started()));
        }
        // One request for each of the two renewals: 8 + 2.
        assertEquals(10, this.server.getRequestCount());
    }

    @Test
    public void publishEventDeliversTheEventWithUserAndVersions() throws Exception {
        this.setVersionName("2.3.1");
        this.server.enqueue(ATTRIBUTED);
        // The first track request gets 500 and the second an empty 200, so publishEvent completing
        // shows that a failed delivery is tried again.
        this.server.enqueue(FAILED);
        this.server.enqueue(new MockResponse());
        final BelriZaSdk sdk = this.started();

        sdk.publishEvent(new PublishableUserEvent("purchase", "shop", "", "", 4.5, null)).get(10, SECONDS);
        this.body("/v0/attribute");
        this.body("/v0/track");
        // The third recorded request, the one that succeeded, is the payload checked below.
        final JSONObject payload = this.body("/v0/track");
        assertEquals(USER.toString(), payload.getJSONObject("user").getString("userId"));
        final JSONObject event = payload.getJSONObject("event");
        assertEquals("purchase", event.getString("name"));
        assertEquals(4.5, event.getDouble("value"), 0);
        assertEquals("event", event.getString("unit"));
        // "2.3.1" gives major 2 and minor 3; the patch part is dropped.
        assertEquals("{\"major\":2,\"minor\":3}", payload.getJSONObject("appVersion").toString());
        final Version sdkVersion = sdk.getSdkVersion();
        assertEquals("{\"major\":" + sdkVersion.getMajor() + ",\"minor\":" + sdkVersion.getMinor() + "}", payload.getJSONObject("sdkVersion").toString());
    }

    @Test
    public void versionsTakeMajorAndMinorAndKeepTheOneAtInstall() {
        this.setVersionName("1.2");
        // The first SDK stores "1.2" as the version at install.
        assertEquals(2, this.started().getAppVersionAtInstall().getMinor());
        this.setVersionName("3.4");
        // After an update to "3.4", the stored "1.2" is still reported.
        final Version atInstall = this.started().getAppVersionAtInstall();
        assertEquals(1, atInstall.getMajor());
        assertEquals(2, atInstall.getMinor());

        // The parser directly: a missing minor, a non-numeric major and a null name each give 0.
        assertEquals(0, new VersionImpl("7").getMinor());
        assertEquals(0, new VersionImpl("x.7").getMajor());
        assertEquals(0, new VersionImpl(null).getMajor());
    }

    /**
     * A context wrapping the app whose getApplicationContext returns itself, so the SDK gets a
     * context that is not an Application, with the package name replaced.
     */
    private Context notAnApplication(String packageName) {
        return new ContextWrapper(this.app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void affiliateLinkFollowsTheTokenAndFallsBackFromTheShortener() throws Exception {
        final Context debugApp = this.notAnApplication("com.example.game.debug");
        // The shortener's answers in call order: a short link, an empty string, then null, which
        // the lambda turns into a thrown exception.
        final Iterator<String> answers = Arrays.asList("https://s.example/1", "", null).iterator();
        final UrlShortener shortener = url -> {
            final String answer = answers.next();
            if (answer == null) {
                throw new IllegalStateException("shortener down");
            }
            return new ValueFuture<>(answer);
        };
        this.server.enqueue(ATTRIBUTED);
        final BelriZaSdk sandbox = this.started(new BelriZaSdkBuilder(debugApp, "sandbox-secret").setUrlShortener(shortener));

        // The channel "a b&c" is form-encoded as a+b%26c, and the package name appears without the
        // context's ".debug" suffix.
        final String longLink = "https://affiliate.marketing-sandbox.info/android/com.example.game/" + USER + "?channel=a+b%26c";
        assertEquals("https://s.example/1", sandbox.getAffiliateLink("a b&c").get(10, SECONDS));
        // An empty shortener answer falls back to the long link.
        assertEquals(longLink, sandbox.getAffiliateLink("a b&c").get(10, SECONDS));
        // A shortener that throws also falls back to the long link.
        assertEquals(longLink, sandbox.getAffiliateLink("a b&c").get(10, SECONDS));

        final BelriZaSdk production = this.started(new BelriZaSdkBuilder(debugApp, "prod-secret"));
        // The production token selects a different affiliate host, and a null channel leaves out
        // the query.
        assertEquals("https://affiliate.belriza.io/android/com.example.game/" + USER, production.getAffiliateLink(null).get(10, SECONDS));
        // A token of the dev kind is refused when the SDK is built.
        assertThrows(IllegalArgumentException.class, () -> new BelriZaSdkBuilder(this.app, "dev-secret").build());
    }

    @Test
    public void toPromiseSettlesTheAppsPromiseOnceWithTheTasksOwnOutcome() throws Exception {
        final BelriZaSdk sdk = this.started();
        final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();
        // Records every outcome; resolving with "thrown" also makes the app's own resolve throw
        // after recording.
        final Promise<String, Exception> promise = new Promise<String, Exception>() {
            public void resolve(String value) {
                outcomes.add(value);
                if (value.equals("thrown")) {
                    throw new IllegalStateException("app's resolve failed");
                }
            }

            public void reject(Exception exception) {
                outcomes.add(exception);
            }
        };
        sdk.toPromise(new ValueFuture<>("value"), promise);
        assertEquals("value", outcomes.poll(5, SECONDS));

        final IOException cause = new IOException("task failed");
        // Rejected before toPromise sees it. The app must receive the task's IOException itself,
        // not an ExecutionException that wraps it.
        final TaskFuture<String> failed = new TaskFuture<>(p -> p.reject(cause));
        failed.run();
        sdk.toPromise(failed, promise);
        assertEquals(cause, outcomes.poll(5, SECONDS));

        // The app's resolve throws here.
        sdk.toPromise(new ValueFuture<>("thrown"), promise);
        assertEquals("thrown", outcomes.poll(5, SECONDS));
        // No second outcome, such as a reject caused by that throw, follows within a second, so
        // the promise settles only once.
        assertNull(outcomes.poll(1, SECONDS));
    }

    @Test
    public void activitiesResumedAndPausedWithinTheGracePeriodGiveOneSessionEvent() throws Exception {
        this.server.enqueue(ATTRIBUTED);
        this.server.enqueue(new MockResponse());
        this.started();
        // Two activities each resume and pause in one main-thread run. The second resume comes
        // well inside the 5-second grace period, so the first pause's pending end is cancelled and
        // a single session event follows the second pause.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Robolectric.buildActivity(Activity.class).setup().pause();
            Robolectric.buildActivity(Activity.class).setup().pause();
        });

        this.body("/v0/attribute");
        final JSONObject event = this.body("/v0/track").getJSONObject("event");
        assertEquals("session", event.getString("name"));
        assertEquals("SECONDS", event.getString("unit"));
        // No second session event follows.
        assertNull(this.server.takeRequest(2, SECONDS));
    }

    @Test
    public void bundleBroadcastReachesLaterEventsUntilOnDestroy() throws Exception {
        this.server.enqueue(ATTRIBUTED);
        this.server.enqueue(new MockResponse());
        final BelriZaSdk sdk = this.started();
        final Intent update = new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
                .addCategory("info.applike.applikebundleloader.STATUS")
                .putExtra(BundleVersionListener.EXTRA_BUNDLE_VERSION, 7);
        // Sent on the main thread and waited out, so 7 is stored before the event is built.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> this.app.sendBroadcast(update));
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();

        sdk.publishEvent(new PublishableUserEvent("level", "1", "", "", 1, null)).get(10, SECONDS);
        this.body("/v0/attribute");
        // The event carries the version 7 from the broadcast.
        assertEquals(7, this.body("/v0/track").getInt("bundleVersion"));

        sdk.onDestroy();
        // After onDestroy, publishEvent fails at the call itself instead of returning a future.
        assertThrows(RejectedExecutionException.class, () -> sdk.publishEvent(new PublishableUserEvent("level", "2", "", "", 1, null)));
        // With the lifecycle callbacks still registered, the pause would schedule on a stopped scheduler and throw.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            this.app.sendBroadcast(update.putExtra(BundleVersionListener.EXTRA_BUNDLE_VERSION, 8));
            Robolectric.buildActivity(Activity.class).setup().pause();
        });
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        // The version is still 7, so after onDestroy the broadcast of 8 reached no receiver that
        // stores it.
        assertEquals(7, Store.getBundleVersion(this.app));
    }

    @Test
    public void aContextThatIsNotAnApplicationOnlyWarnsThroughTheLogger() {
        final List<String> warnings = new ArrayList<>();
        // This warn override collects messages and writes nothing to Android's log.
        this.started(new BelriZaSdkBuilder(this.notAnApplication("com.example.game"), "sandbox-secret").setLogger(new LoggerImpl() {
            @Override
            public void warn(String message) {
                warnings.add(message);
            }
        }));
        // The context is not an Application, so the SDK warns that session tracking is off.
        assertTrue(warnings.get(0).contains("session tracking will not be available"));

        this.started(new BelriZaSdkBuilder(this.notAnApplication("com.example.game"), "sandbox-secret"));
        // The default logger writes the same warning to Android's log under LoggerImpl.TAG, where
        // ShadowLog captures it. The first SDK's overriding logger wrote nothing there, so entry 0
        // comes from this second SDK.
        assertEquals(warnings.get(0), ShadowLog.getLogsForTag(LoggerImpl.TAG).get(0).msg);
    }
}
