/*
 * Holds one user event (its name, three free dimension strings, a numeric value and a unit) and
 * writes them as the event object of a payload. The formatter turns the creation time into
 * ISO-8601 UTC text.
 */
package io.belriza;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event itself, with the time it was built.
 */
class DTOUserEventEvent implements JSONEncodable {
    /**
     * Taken when the object is constructed, not when toJSON runs, so the time sent is when the
     * event was built, however late it is serialized.
     */
    private final long createdAt = System.currentTimeMillis();
    private final String name;
    private final String dimension1;
    private final String dimension2;
    private final String dimension3;
    private final double value;
    private final Unit unit;

    DTOUserEventEvent(String name, String dimension1, String dimension2, String dimension3, double value, Unit unit) {
        this.name = name;
        this.dimension1 = dimension1;
        this.dimension2 = dimension2;
        this.dimension3 = dimension3;
        this.value = value;
        this.unit = unit;
    }

    @Override
    public JSONObject toJSON(Formatter formatter) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("name", this.name);
        output.put("dimension1", this.dimension1);
        output.put("dimension2", this.dimension2);
        output.put("dimension3", this.dimension3);
        output.put("value", this.value);
        // A null unit is a plain event.
        output.put("unit", this.unit == null ? "event" : this.unit.toString());
        output.put("createdAt", formatter.formatTime(this.createdAt));
        return output;
    }
}
