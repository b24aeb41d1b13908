/*
 * Couples a TSLocation with a JSON form fixed at construction: the getters read the TSLocation
 * live, while toJson always returns that same stored object.
 */
package com.dorbefen.locationmanager.event;

import android.location.Location;

import com.dorbefen.locationmanager.location.TSLocation;

import org.json.JSONException;
import org.json.JSONObject;

/** A recorded location as delivered to apps. */
public class LocationEvent extends JsonEvent {
    private final TSLocation tsLocation;
    private final JSONObject json;

    public LocationEvent(TSLocation tsLocation, JSONObject json) {
        this.tsLocation = tsLocation;
        this.json = json;
    }

    public static LocationEvent buildWithTSLocation(TSLocation tsLocation) throws JSONException {
        // Snapshots tsLocation.toJson at this moment, so later changes to the TSLocation do not
        // show up in toJson.
        return new LocationEvent(tsLocation, tsLocation.toJson());
    }

    public TSLocation getTSLocation() { return tsLocation; }
    public Location getLocation() { return tsLocation.getLocation(); }
    public JSONObject getExtras() { return tsLocation.getExtras(); }
    public String getEvent() { return tsLocation.getEvent(); }
    public double getOdometer() { return tsLocation.getOdometer(); }
    public double getOdometerError() { return tsLocation.getOdometerError(); }
    public String getTimestamp() { return tsLocation.getTimestamp(); }
    public String getRecordedAt() { return tsLocation.getRecordedAt(); }
    public boolean isMoving() { return tsLocation.isMoving(); }

    @Override public JSONObject toJson() {
        // Returns the stored object itself, so any change a caller makes to it appears in every
        // later toJson, toMap and toString.
        return json;
    }
}
