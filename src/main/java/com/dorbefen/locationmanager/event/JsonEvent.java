/*
 * Base for app-facing events: subclasses build their JSON through the json helper, and both toMap
 * and toString derive from toJson, for example "HttpEvent" followed by its JSON text.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** An event delivered to apps: its JSON form and the same as Map/List values. */
public abstract class JsonEvent {

    public abstract JSONObject toJson();

    public Map<String, Object> toMap() {
        try {
            return Util.toMap(toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a JSONObject from alternating keys and values. */
    protected static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Keys sit at even indexes; an odd count fails on the last key with an index error,
            // and a non-String key fails with a cast error.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                // Null becomes JSONObject.NULL so the key stays present with a null value instead
                // of being dropped.
                json.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toJson();
    }
}
