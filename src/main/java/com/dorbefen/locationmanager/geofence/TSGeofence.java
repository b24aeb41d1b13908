/*
 * Holds fixed geometry and notification settings, plus mutable monitoring state (entry state, hit
 * count, state timestamp), for one fence. Instances come only through Builder.build, which
 * validates input; fromJson feeds toJson output back through the same Builder. For a polygon, the
 * stored latitude, longitude and radius are always derived from the vertices in the constructor
 * and never taken from the builder.
 */
package com.dorbefen.locationmanager.geofence;

import android.location.Location;

import com.dorbefen.locationmanager.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A circular or polygon geofence. A polygon is monitored through its bounding circle (centre and
 * radius computed from the vertices) and confirmed by a point-in-polygon test.
 */
public class TSGeofence {

    /** Where the device stands relative to the fence. */
    public enum EntryState {
        /**
         * The numbers match the int kept in entryState and written to JSON; 0 is also what
         * fromJson uses when the key is missing.
         */
        OUTSIDE(0), INSIDE(1), PENDING_EXIT(2);

        private final int value;

        EntryState(int value) { this.value = value; }

        public int value() { return value; }
    }

    /** An invalid geofence. */
    public static class Exception extends java.lang.Exception {
        /**
         * Shadows java.lang.Exception inside TSGeofence, so "throws Exception" in fromJson and
         * build refers to this class.
         */
        public Exception(String message) { super(message); }
    }

    private final String identifier;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;
    /**
     * Each vertex is [latitude, longitude]; null or empty means a circular fence.
     */
    private final List<List<Double>> vertices;
    private int entryState;
    /**
     * Survives persistence through toJson and fromJson; after construction only incrementHits
     * changes it.
     */
    private int hits;
    private double stateUpdatedAt;

    /**
     * Copies the builder fields; only the geometry differs by kind, and build has already
     * validated it.
     */
    private TSGeofence(Builder b) {
        identifier = b.identifier;
        notifyOnEntry = b.notifyOnEntry;
        notifyOnExit = b.notifyOnExit;
        notifyOnDwell = b.notifyOnDwell;
        loiteringDelay = b.loiteringDelay;
        extras = b.extras;
        vertices = b.vertices;
        entryState = b.entryState;
        hits = b.hits;
        stateUpdatedAt = b.stateUpdatedAt;
        if (isPolygon()) {
            // Bounding circle: centre of the vertices' box, radius to the farthest vertex.
            double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
            for (List<Double> v : vertices) {
                minLat = Math.min(minLat, v.get(0)); maxLat = Math.max(maxLat, v.get(0));
                minLng = Math.min(minLng, v.get(1)); maxLng = Math.max(maxLng, v.get(1));
            }
            latitude = (minLat + maxLat) / 2;
            longitude = (minLng + maxLng) / 2;
            float r = 0;
            float[] d = new float[1];
            // Radius in metres to the farthest vertex; distanceBetween writes each distance into
            // d[0], and r starts at 0.
            for (List<Double> v : vertices) {
                Location.distanceBetween(latitude, longitude, v.get(0), v.get(1), d);
                r = Math.max(r, d[0]);
            }
            radius = r;
        } else {
            // Circle geometry comes from the builder unchanged, after build has refused NaN,
            // out-of-range and non-positive values.
            latitude = b.latitude;
            longitude = b.longitude;
            radius = b.radius;
        }
    }

    public String getIdentifier() { return identifier; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public boolean getNotifyOnEntry() { return notifyOnEntry; }
    public boolean getNotifyOnExit() { return notifyOnExit; }
    public boolean getNotifyOnDwell() { return notifyOnDwell; }
    public int getLoiteringDelay() { return loiteringDelay; }
    public JSONObject getExtras() { return extras; }
    public List<List<Double>> getVertices() { return vertices; }
    /**
     * An empty vertex list counts as a circle, the same test build uses.
     */
    public boolean isPolygon() { return vertices != null && !vertices.isEmpty(); }
    public int getEntryState() { return entryState; }
    public int getHits() { return hits; }
    /** Epoch seconds of the last entry-state change; 0 when none. */
    public double getStateUpdatedAt() { return stateUpdatedAt; }

    /**
     * The timestamp is set on every call, even when the state stays the same, which is what the
     * delayed dwell check compares against.
     */
    public void setEntryState(int entryState, double epochSeconds) {
        this.entryState = entryState;
        this.stateUpdatedAt = epochSeconds;
    }

    public void incrementHits() { hits++; }

    /**
     * Builds a new Location on each call, carrying only latitude and longitude; for a polygon that
     * is the bounding-box centre.
     */
    public Location getCenter() {
        Location center = new Location("geofence");
        center.setLatitude(latitude);
        center.setLongitude(longitude);
        return center;
    }

    /** Ray-casting test of a point against the polygon. */
    public boolean containsPoint(double lat, double lng) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so every edge, including the closing
        // one, is visited once. lat plays y and lng plays x. Horizontal edges fail the straddle
        // test, so the division below never divides by zero.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            double yi = vertices.get(i).get(0), xi = vertices.get(i).get(1);
            double yj = vertices.get(j).get(0), xj = vertices.get(j).get(1);
            // For example, square (0,0),(0,1),(1,1),(1,0) with point (0.5,0.5): edge (0,0)–(1,0)
            // crosses at lng 0, which is not east of the point, while edge (1,1)–(0,1) crosses at
            // lng 1, which is east, so one toggle leaves inside true.
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Polygons write their derived centre and radius alongside the vertices; extras and vertices
     * are left out when absent, while the state fields are always written.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("identifier", identifier);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("radius", radius);
            json.put("notifyOnEntry", notifyOnEntry);
            json.put("notifyOnExit", notifyOnExit);
            json.put("notifyOnDwell", notifyOnDwell);
            json.put("loiteringDelay", loiteringDelay);
            if (extras != null) json.put("extras", extras);
            if (isPolygon()) {
                JSONArray array = new JSONArray();
                for (List<Double> v : vertices) array.put(new JSONArray(v));
                json.put("vertices", array);
            }
            json.put("entryState", entryState);
            json.put("hits", hits);
            json.put("stateUpdatedAt", stateUpdatedAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Map<String, Object> toMap() {
        try {
            return Util.toMap(toJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rebuilds a geofence from {@link #toJson}. */
    public static TSGeofence fromJson(JSONObject json) throws JSONException, Exception {
        // Missing latitude, longitude or radius read as NaN, which build rejects for a circle; for
        // a polygon they are ignored and recomputed from the vertices. Missing flags and delay
        // read as false and 0.
        Builder b = new Builder()
                .setIdentifier(json.getString("identifier"))
                .setLatitude(json.optDouble("latitude"))
                .setLongitude(json.optDouble("longitude"))
                .setRadius((float) json.optDouble("radius"))
                .setNotifyOnEntry(json.optBoolean("notifyOnEntry"))
                .setNotifyOnExit(json.optBoolean("notifyOnExit"))
                .setNotifyOnDwell(json.optBoolean("notifyOnDwell"))
                .setLoiteringDelay(json.optInt("loiteringDelay"))
                .setExtras(json.optJSONObject("extras"));
        JSONArray array = json.optJSONArray("vertices");
        if (array != null) {
            List<List<Double>> vertices = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Only the first two numbers of each vertex are read; a shorter entry throws
                // JSONException.
                JSONArray v = array.getJSONArray(i);
                List<Double> point = new ArrayList<>();
                point.add(v.getDouble(0));
                point.add(v.getDouble(1));
                vertices.add(point);
            }
            b.setVertices(vertices);
        }
        // The state fields have no Builder setters; fromJson sets them directly, which the
        // enclosing class may do with the nested class's private fields.
        b.entryState = json.optInt("entryState");
        b.hits = json.optInt("hits");
        b.stateUpdatedAt = json.optDouble("stateUpdatedAt", 0);
        return b.build();
    }

    public static class Builder {
        private String identifier;
        /**
         * The NaN default makes an unset centre fail validCoordinate, since every comparison with
         * NaN is false.
         */
        private double latitude = Double.NaN;
        private double longitude = Double.NaN;
        private float radius;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        private JSONObject extras;
        private List<List<Double>> vertices;
        private int entryState;
        private int hits;
        private double stateUpdatedAt;

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }
        public Builder setLatitude(double latitude) { this.latitude = latitude; return this; }
        public Builder setLongitude(double longitude) { this.longitude = longitude; return this; }
        public Builder setRadius(float radius) { this.radius = radius; return this; }
        public Builder setNotifyOnEntry(boolean value) { this.notifyOnEntry = value; return this; }
        public Builder setNotifyOnExit(boolean value) { this.notifyOnExit = value; return this; }
        public Builder setNotifyOnDwell(boolean value) { this.notifyOnDwell = value; return this; }
        public Builder setLoiteringDelay(int delay) { this.loiteringDelay = delay; return this; }
        public Builder setExtras(JSONObject extras) { this.extras = extras; return this; }
        public Builder setVertices(List<List<Double>> vertices) { this.vertices = vertices; return this; }

        /** Refuses a geofence without identifier, a circle without a valid centre or radius, a polygon under 3 vertices. */
        public TSGeofence build() throws Exception {
            if (identifier == null || identifier.isEmpty()) {
                throw new Exception("Geofence requires an identifier");
            }
            // Polygon rules take precedence: when vertices are present, latitude, longitude and
            // radius are not checked at all.
            if (vertices != null && !vertices.isEmpty()) {
                if (vertices.size() < 3) {
                    throw new Exception("Polygon geofence '" + identifier + "' requires at least 3 vertices");
                }
                for (List<Double> v : vertices) {
                    if (v == null || v.size() < 2 || !validCoordinate(v.get(0), v.get(1))) {
                        throw new Exception("Polygon geofence '" + identifier + "' has an invalid vertex: " + v);
                    }
                }
            } else {
                if (!validCoordinate(latitude, longitude)) {
                    throw new Exception("Geofence '" + identifier + "' has invalid coordinates: " + latitude + "," + longitude);
                }
                // The negated form refuses NaN as well as zero and negative values.
                if (!(radius > 0)) {
                    throw new Exception("Geofence '" + identifier + "' requires a radius > 0");
                }
            }
            return new TSGeofence(this);
        }

        /**
         * The bounds are inclusive: 90 and -180 pass, 90.0001 fails, and NaN fails every
         * comparison.
         */
        private static boolean validCoordinate(double lat, double lng) {
            return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
        }
    }
}
