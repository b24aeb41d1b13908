/*
 * Reports which geofences began and stopped monitoring: started ones as full geofence objects,
 * stopped ones only by identifier.
 */
package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.TSGeofence;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Geofences that started ({@code on}) and stopped ({@code off}) being monitored. */
public class GeofencesChangeEvent extends JsonEvent {
    private final List<TSGeofence> on;
    private final List<String> off;

    public GeofencesChangeEvent(List<TSGeofence> on, List<String> off) {
        this.on = on;
        this.off = off;
    }

    public List<TSGeofence> getOn() { return on; }
    public List<String> getOff() { return off; }

    @Override public JSONObject toJson() {
        JSONArray onJson = new JSONArray();
        // Each started fence is written in its full toJson form, including entry state and hits;
        // on must not be null.
        for (TSGeofence g : on) onJson.put(g.toJson());
        return json("on", onJson, "off", new JSONArray(off));
    }
}
