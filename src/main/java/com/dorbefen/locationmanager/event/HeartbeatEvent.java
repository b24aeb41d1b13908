/*
 * Wraps the last known location, which may be null, and serialises it under "location", writing
 * JSON null when it is absent.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** Fired every app.heartbeatInterval while tracking, with the last known location. */
public class HeartbeatEvent extends JsonEvent {
    private final LocationEvent location;

    public HeartbeatEvent(LocationEvent location) {
        this.location = location;
    }

    public LocationEvent getLocation() { return location; }

    @Override public JSONObject toJson() {
        return json("location", location == null ? null : location.toJson());
    }
}
