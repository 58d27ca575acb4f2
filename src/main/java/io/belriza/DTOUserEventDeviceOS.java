/*
 * Writes the Android release string and the numeric API level as a two-field JSON object. The
 * formatter is accepted to fit JSONEncodable but not used.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android release and API level.
 */
class DTOUserEventDeviceOS implements JSONEncodable {
    private final String version;
    private final int level;

    DTOUserEventDeviceOS(String version, int level) {
        this.version = version;
        this.level = level;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("version", this.version);
        output.put("level", this.level);
        return output;
    }
}
