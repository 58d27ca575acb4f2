/*
 * Immutable description of an app event that callers hand to publishEvent. Equality and hashing
 * cover all six fields, and toString gives a readable summary for logs. build turns the event plus
 * device, advertiser and bundle data into the JSON payload object sent to the server.
 */
package io.belriza;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

@SuppressWarnings("unused")
public class PublishableUserEvent {
    private final String name;
    private final String dimension1;
    private final String dimension2;
    private final String dimension3;
    private final double value;
    private final Unit unit;

    public PublishableUserEvent(String name, String dimension1, String dimension2, String dimension3, double value, Unit unit) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    @Override
    public boolean equals(Object other) {
        // Dimensions are compared with equals, so all three must be non-null on this instance; a
        // null unit is equal only to another null unit.
        if (!(other instanceof PublishableUserEvent)) {
            return false;
        }
        final PublishableUserEvent userEvent = (PublishableUserEvent) other;
        return this.name.equals(userEvent.name)
                && this.dimension1.equals(userEvent.dimension1)
                && this.dimension2.equals(userEvent.dimension2)
                && this.dimension3.equals(userEvent.dimension3)
                && this.value == userEvent.value
                && this.unit == userEvent.unit;
    }

    @Override
    public int hashCode() {
        final int valueHash;
        // Double.hashCode needs API level 24 (N); older devices truncate the value instead, so 2.9
        // and 2.1 share a component, which still agrees with equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            valueHash = Double.hashCode(this.value);
        } else {
            valueHash = (int) this.value;
        }
        // A null unit hashes as the string "event", matching the label toString prints for it.
        return ((((this.name.hashCode() * 31 + this.dimension1.hashCode()) * 31
                + this.dimension2.hashCode()) * 31 + this.dimension3.hashCode()) * 31
                + valueHash) * 31 + (this.unit == null ? "event" : this.unit).hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        text.append("[PublishableUserEvent ").append(this.name);
        // Empty or null dimensions are skipped; for name 'purchase', dimension1 'gold', value 1.5
        // and no unit, the text is "[PublishableUserEvent purchase, dimension1 = gold, value = 1.5
        // event]".
        if (!TextUtils.isEmpty(this.dimension1)) {
            text.append(", dimension1 = ").append(this.dimension1);
        }
        if (!TextUtils.isEmpty(this.dimension2)) {
            text.append(", dimension2 = ").append(this.dimension2);
        }
        if (!TextUtils.isEmpty(this.dimension3)) {
            text.append(", dimension3 = ").append(this.dimension3);
        }
        text.append(", value = ").append(this.value).append(" ");
        if (this.unit == null) {
            text.append("event");
        } else {
            text.append(this.unit.toString());
        }
        text.append("]");
        return text.toString();
    }

    /**
     * Each call reads the current app and SDK versions, keeping only major and minor, and fresh
     * device data, so the payload reflects the state at build time rather than when the event was
     * created.
     */
    JSONEncodable build(Context context, DeviceInfo deviceInfo, String advertiserId, UUID uuid, BundleVersionProvider bundleVersionProvider) {
        final Version appVersion = new VersionImpl(deviceInfo.getAppVersion(context));
        final Version sdkVersion = BelriZaSdkBase.currentSdkVersion();
        return new DTOUserEvent(
                new DTOUserEventVersion(appVersion.getMajor(), appVersion.getMinor()),
                new DTOUserEventVersion(sdkVersion.getMajor(), sdkVersion.getMinor()),
                bundleVersionProvider.getVersion(),
                new DTOUserEventUser(
                        deviceInfo.getAndroidId(context),
                        advertiserId,
                        deviceInfo.getCountryIso(context),
                        deviceInfo.getDeviceLocale(context),
                        uuid
                ),
                new DTOUserEventDevice(
                        deviceInfo.getConnectionType(context),
                        new DTOUserEventDeviceOS(deviceInfo.getOSVersion(), deviceInfo.getOSLevel())
                ),
                new DTOUserEventEvent(this.name, this.dimension1, this.dimension2, this.dimension3, this.value, this.unit)
        );
    }
}
