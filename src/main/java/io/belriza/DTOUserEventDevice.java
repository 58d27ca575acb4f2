/*
 * Builds the device part of an event payload: the connection type as plain text, and the
 * operating-system object nested under "os", written through its own toJSON with the same
 * formatter.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's connection and operating system.
 */
class DTOUserEventDevice implements JSONEncodable {
    private final String connectionType;
    private final DTOUserEventDeviceOS os;

    DTOUserEventDevice(String connectionType, DTOUserEventDeviceOS os) {
        this.connectionType = connectionType;
        this.os = os;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("connectionType", this.connectionType);
        output.put("os", this.os.toJSON(formatter));
        return output;
    }
}
