// Stand-in for the Play Store's install referrer service, under Robolectric. It installs the package
// com.android.vending with the referrer service that InstallReferrerClient binds to, answering with
// the referrer its caller gives.
package io.belriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Registers a fake vending package whose bound referrer service ignores the request bundle and
 * returns the given referrer, with click and install-begin timestamps both set to the second that
 * install ran.
 */
public final class PlayStore {
    public static void install(Application application, final String referrer) {
        final long installedAt = System.currentTimeMillis() / 1000;
        final ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        final PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.setLongVersionCode(80837300);
        packageManager.installPackage(vending);
        final ComponentName service = new ComponentName(vending.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                final Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                answer.putLong("referrer_click_timestamp_seconds", installedAt);
                answer.putLong("install_begin_timestamp_seconds", installedAt);
                return answer;
            }
        });
    }
}
