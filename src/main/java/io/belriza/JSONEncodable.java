package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a payload that writes itself as JSON.
 */
interface JSONEncodable {
    JSONObject toJSON(Formatter formatter) throws JSONException;
}
