/*
 * Base class whose subclasses turn their own @JsonIndex-annotated fields into JSON and back
 * through JsonUtils.
 */
package com.peltafen.gpsapp.utils.json;

public class JsonConverter implements IJsonConverter {

    @Override
    public Object toObject(String json) {
        // Creates a fresh instance of the runtime class rather than filling this one.
        return JsonUtils.convertJson2Object(this.getClass(), json, true);
    }

    @Override
    public String toString() {
        return JsonUtils.convertObject2Json(this, true);
    }
}
