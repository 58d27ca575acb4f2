/*
 * Builds the top-level JSON payload for a user event, combining version, user, device and event
 * parts that each encode themselves with the same formatter.
 */
package io.belriza;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEvent implements JSONEncodable {
    /**
     * Generated once per instance, so repeated toJSON calls on one object send the same id, while
     * each newly built event gets a fresh one.
     */
    private final UUID id = UUID.randomUUID();
    private final DTOUserEventVersion appVersion;
    private final DTOUserEventVersion sdkVersion;
    private final int bundleVersion;
    private final DTOUserEventUser user;
    private final DTOUserEventDevice device;
    private final DTOUserEventEvent event;

    DTOUserEvent(
            DTOUserEventVersion appVersion,
            DTOUserEventVersion sdkVersion,
            int bundleVersion,
            DTOUserEventUser user,
            DTOUserEventDevice device,
            DTOUserEventEvent event
    ) {
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.bundleVersion = bundleVersion;
        this.user = user;
        this.device = device;
        this.event = event;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        // Nested parts are encoded in order; a JSONException from any of them stops encoding and
        // propagates to the caller.
        output.put("id", id.toString());
        output.put("appVersion", appVersion.toJSON(formatter));
        output.put("sdkVersion", sdkVersion.toJSON(formatter));
        output.put("bundleVersion", bundleVersion);
        output.put("user", user.toJSON(formatter));
        output.put("device", device.toJSON(formatter));
        output.put("event", event.toJSON(formatter));
        return output;
    }
}
