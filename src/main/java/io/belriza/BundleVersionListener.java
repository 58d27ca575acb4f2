package io.belriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the bundle-update broadcast and keeps the bundle version it carries, so it outlasts a
 * restart. Before any broadcast the version is 0.
 */
class BundleVersionListener extends BroadcastReceiver implements BundleVersionProvider {
    // The int extra of the bundle-update broadcast that carries the version.
    static final String EXTRA_BUNDLE_VERSION = "bundleVersion";

    private final Context context;
    private volatile boolean registered = false;

    BundleVersionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Store.setBundleVersion(this.context, intent.getIntExtra(EXTRA_BUNDLE_VERSION, 0));
    }

    public int getVersion() {
        return Store.getBundleVersion(this.context);
    }

    boolean isRegistered() {
        return this.registered;
    }

    void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
