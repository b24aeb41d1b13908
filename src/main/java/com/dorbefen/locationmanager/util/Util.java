/*
 * Static helpers: PendingIntent flags for the running API level, and a recursive conversion of
 * org.json values to plain Maps and Lists.
 */
package com.dorbefen.locationmanager.util;

import android.app.PendingIntent;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small shared helpers.
 */
public final class Util {

    private Util() {}

    /**
     * Keeps the given flag and adds FLAG_MUTABLE where the platform requires a mutability flag:
     * the location service fills in these intents, so they must stay mutable.
     */
    public static int getPendingIntentFlags(int flags) {
        // Example: FLAG_UPDATE_CURRENT on API 31 or later becomes FLAG_UPDATE_CURRENT |
        // FLAG_MUTABLE; on older versions it is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags | PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }

    /** Converts a JSONObject to a Map, nested objects to Maps and arrays to Lists. */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        // LinkedHashMap keeps the order in which the JSONObject's keys iterate.
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        // Presized to the array length; element order is kept.
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Through recursion, nested objects and arrays are converted at any depth. JSONObject.NULL
     * becomes Java null, and strings, numbers and booleans pass through unchanged.
     */
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) return toList((JSONArray) value);
        if (value == JSONObject.NULL) return null;
        return value;
    }
}
