package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import io.belriza.BelriZaSdk;
import io.belriza.BelriZaSdkBuilder;
import io.belriza.PlayStore;
import io.belriza.Promise;
import io.belriza.PublishableUserEvent;
import io.belriza.Version;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK as an app uses it, under Robolectric, against the backend stand-in (see README.md):
 * python3 stubs/backend.py 8080 secret, then
 * mvn test -Dtest=ExampleApp -Dio.belriza.server=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ExampleApp {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The host's part: the Play Store with a referrer, and the app's version.
        final Application app = RuntimeEnvironment.getApplication();
        PlayStore.install(app, "utm_source=example&utm_campaign=winter");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.2";

        // As an app does in Application.onCreate.
        final BelriZaSdk sdk = new BelriZaSdkBuilder(app.getApplicationContext(), "sandbox-secret").build();

        System.out.println("attributeUser: " + sdk.attributeUser().get(30, TimeUnit.SECONDS).getUuid());
        System.out.println("getCachedAttribution: " + sdk.getCachedAttribution().getUuid());

        // A bundle update to version 3; later events carry it.
        final Intent update = new Intent("info.applike.applikebundleloader.BUNDLE_UPDATED")
                .addCategory("info.applike.applikebundleloader.STATUS")
                .putExtra("bundleVersion", 3);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> app.sendBroadcast(update));
        InstrumentationRegistry.getInstrumentation().waitForIdleSync();
        sdk.publishEvent(new PublishableUserEvent("level_completed", "world-1", "", "", 42, null)).get(30, TimeUnit.SECONDS);
        System.out.println("publishEvent: delivered");

        final Version atInstall = sdk.getAppVersionAtInstall();
        System.out.println("getAppVersionAtInstall: " + atInstall.getMajor() + "." + atInstall.getMinor());
        System.out.println("getAffiliateLink: " + sdk.getAffiliateLink("newsletter").get(30, TimeUnit.SECONDS));
        System.out.println("getSdkVersion: " + sdk.getSdkVersion().getMajor() + "." + sdk.getSdkVersion().getMinor());

        sdk.toPromise(sdk.getAffiliateLink(null), new Promise<String, Exception>() {
            public void resolve(String value) {
                System.out.println("toPromise resolved: " + value);
            }

            public void reject(Exception exception) {
                System.out.println("toPromise rejected: " + exception);
            }
        });

        // An activity resumed and paused: after the grace period the backend gets a "session" event.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> Robolectric.buildActivity(Activity.class).setup().pause());
        Thread.sleep(8000);
        sdk.onDestroy();
        System.out.println("onDestroy: done");
    }
}
