/*
 * Opens a connection to the Play Store's install-referrer service and settles the promise from the
 * setup callback, not from execute itself, so the caller must wait on the promise.
 */
package io.belriza;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

/**
 * Reads the install referrer from the Play Store's service.
 */
class InstallReferrerReader implements Task<ReferrerDetails, Exception> {
    private final Context context;

    InstallReferrerReader(Context context) {
        this.context = context;
    }

    public void execute(final Promise<ReferrerDetails, Exception> promise) {
        // A new client per execute, closed again once setup finishes.
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(this.context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        promise.resolve(client.getInstallReferrer());
                    } else {
                        // Any response code but OK, for example an unavailable or unsupported
                        // service, rejects with that code in the message.
                        promise.reject(new Exception("Install referrer service answered " + responseCode));
                    }
                } catch (RemoteException e) {
                    // getInstallReferrer can fail with RemoteException when the service call
                    // breaks mid-way.
                    promise.reject(e);
                } finally {
                    // Closes the connection after either outcome, so no binding to the service is
                    // left open.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Can arrive after the promise has already settled; with a promise that settles
                // once, such as TaskFuture's, that later reject has no effect.
                promise.reject(new Exception("Install referrer service disconnected"));
            }
        });
    }
}
