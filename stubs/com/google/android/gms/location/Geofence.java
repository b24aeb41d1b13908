// Stand-in for Play services' Geofence (a device service): a circular region and the transitions asked for.
package com.google.android.gms.location;

/**
 * A final class here; in the library Geofence is an interface whose instances come from its
 * Builder.
 */
public final class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;
    private final int loiteringDelay;

    Geofence(String requestId, double latitude, double longitude, float radius,
             long expirationDuration, int transitionTypes, int loiteringDelay) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
    }

    public String getRequestId() { return requestId; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    /** Milliseconds after registration when the fence is dropped, or NEVER_EXPIRE. */
    public long getExpirationDuration() { return expirationDuration; }
    /** A mask of GEOFENCE_TRANSITION_* values. */
    public int getTransitionTypes() { return transitionTypes; }
    /** Milliseconds inside before DWELL fires. */
    public int getLoiteringDelay() { return loiteringDelay; }

    public static final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;
        private int loiteringDelay;

        public Builder setRequestId(String requestId) { this.requestId = requestId; return this; }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long millis) { this.expirationDuration = millis; return this; }
        public Builder setTransitionTypes(int transitionTypes) { this.transitionTypes = transitionTypes; return this; }
        public Builder setLoiteringDelay(int millis) { this.loiteringDelay = millis; return this; }

        public Geofence build() {
            // No checks here, unlike the library's build, which throws IllegalArgumentException
            // when the request id, circular region, transition types or expiration duration were
            // not set; expiration defaults to NEVER_EXPIRE here instead.
            return new Geofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes, loiteringDelay);
        }
    }
}
