/*
 * Describes a rejected fix: the location, the reason, the accuracy threshold in force and,
 * optionally, a geofence with its distance. Accuracy is not stored; it is read from the location
 * each time it is needed.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** A fix the tracking filter rejected, with the reason. */
public class LocationFilterEvent extends JsonEvent {

    /** The geofence a rejection was measured against, when one was. */
    public static class GeofenceFilter {
        public final String identifier;
        public final double distance;

        public GeofenceFilter(String identifier, double distance) {
            this.identifier = identifier;
            this.distance = distance;
        }
    }

    private final LocationEvent locationEvent;
    private final String reason;
    private final double trackingAccuracyThreshold;
    private final GeofenceFilter geofence;

    public LocationFilterEvent(LocationEvent locationEvent, String reason, double trackingAccuracyThreshold,
                               GeofenceFilter geofence) {
        this.locationEvent = locationEvent;
        this.reason = reason;
        this.trackingAccuracyThreshold = trackingAccuracyThreshold;
        this.geofence = geofence;
    }

    public LocationEvent getLocationEvent() { return locationEvent; }
    /**
     * Reads the wrapped Location's float accuracy, widened to double, so locationEvent must not be
     * null.
     */
    public double getAccuracy() { return locationEvent.getLocation().getAccuracy(); }
    public String getReason() { return reason; }
    public double getTrackingAccuracyThreshold() { return trackingAccuracyThreshold; }
    public GeofenceFilter getGeofence() { return geofence; }

    @Override public JSONObject toJson() {
        // The geofence is nested as its own object with identifier and distance, or written as
        // JSON null when absent; accuracy comes from getAccuracy at call time.
        return json("location", locationEvent.toJson(), "accuracy", getAccuracy(), "reason", reason,
                "trackingAccuracyThreshold", trackingAccuracyThreshold,
                "geofence", geofence == null ? null : json("identifier", geofence.identifier, "distance", geofence.distance));
    }
}
