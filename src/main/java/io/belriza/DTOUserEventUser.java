/*
 * Builds the user identity part of an event payload as a flat JSON object.
 */
package io.belriza;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class DTOUserEventUser implements JSONEncodable {
    private final String androidId;
    private final String advertiserId;
    private final String countryIso;
    private final String localeCode;
    private final UUID userId;

    DTOUserEventUser(String androidId, String advertiserId, String countryIso, String localeCode, UUID userId) {
        this.androidId = androidId;
        this.advertiserId = advertiserId;
        this.countryIso = countryIso;
        this.localeCode = localeCode;
        this.userId = userId;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        // org.json drops a key that is put with a null value, so a null androidId or advertiserId
        // leaves the key out, unlike country and locale below, which are written as explicit JSON
        // null.
        output.put("androidId", this.androidId);
        output.put("advertiserId", this.advertiserId);
        output.put("countryIso", this.countryIso == null ? JSONObject.NULL : this.countryIso);
        output.put("localeCode", this.localeCode == null ? JSONObject.NULL : this.localeCode);
        // userId must be non-null, since its toString is called.
        output.put("userId", this.userId.toString());
        return output;
    }
}
