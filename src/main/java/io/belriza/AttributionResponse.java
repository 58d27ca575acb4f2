package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The backend's answer to an attribution.
 */
public class AttributionResponse {
    private final UUID uuid;

    AttributionResponse(String json) throws JSONException {
        this.uuid = UUID.fromString(new JSONObject(json).getString("uuid"));
    }

    /**
     * The user's UUID.
     */
    public UUID getUuid() {
        return this.uuid;
    }
}
