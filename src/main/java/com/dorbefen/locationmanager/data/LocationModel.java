/*
 * Pairs a stored location's uuid with its JSON body; getJson returns that same object, typed as
 * Object.
 */
package com.dorbefen.locationmanager.data;

import org.json.JSONObject;

/** A stored location row. */
public class LocationModel {
    public final String uuid;
    public final JSONObject json;

    public LocationModel(String uuid, JSONObject json) {
        this.uuid = uuid;
        this.json = json;
    }

    public Object getJson() { return json; }
}
