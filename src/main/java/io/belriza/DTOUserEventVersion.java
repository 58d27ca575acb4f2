/*
 * Writes a major and minor number as a JSON object. The test expects exactly {"major":2,"minor":3}
 * for an app version name of 2.3.1.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Major and minor version, of the app or of the SDK.
 */
class DTOUserEventVersion implements JSONEncodable {
    private final int major;
    private final int minor;

    DTOUserEventVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("major", this.major);
        output.put("minor", this.minor);
        return output;
    }
}
