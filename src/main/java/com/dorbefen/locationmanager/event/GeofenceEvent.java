/*
 * Pairs a geofence with its transition action and an optional triggering location, and serialises
 * them as identifier, action, location and the fence's extras.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import org.json.JSONObject;

/** A geofence transition (ENTER, EXIT, DWELL) with the triggering location. */
public class GeofenceEvent extends JsonEvent {
    private final TSGeofence geofence;
    private final String action;
    private final LocationEvent location;

    public GeofenceEvent(TSGeofence geofence, String action, LocationEvent location) {
        this.geofence = geofence;
        this.action = action;
        this.location = location;
    }

    public TSGeofence getGeofence() { return geofence; }
    public String getIdentifier() { return geofence.getIdentifier(); }
    public String getAction() { return action; }
    public LocationEvent getLocation() { return location; }

    /**
     * geofence must not be null; a null location or null extras still produce the key, with a JSON
     * null value.
     */
    @Override public JSONObject toJson() {
        return json("identifier", geofence.getIdentifier(), "action", action,
                "location", location == null ? null : location.toJson(), "extras", geofence.getExtras());
    }
}
