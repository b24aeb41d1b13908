// Stand-in for Play services' LocationRequest (a device service): what FusedLocationProviderClient asks LocationManager for.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3_600_000L;
    private long fastestInterval = -1L;
    private float smallestDisplacement;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }
    public LocationRequest setInterval(long millis) { this.interval = millis; return this; }
    public LocationRequest setFastestInterval(long millis) { this.fastestInterval = millis; return this; }
    /**
     * The wait time is ignored and never stored, unlike Play services, where it lets fixes be
     * batched and delivered late.
     */
    public LocationRequest setMaxWaitTime(long millis) { return this; }
    public LocationRequest setSmallestDisplacement(float meters) { this.smallestDisplacement = meters; return this; }

    public int getPriority() { return priority; }
    /** The fastest interval set, else the interval. */
    public long getFastestInterval() { return fastestInterval < 0 ? interval : fastestInterval; }
    public float getSmallestDisplacement() { return smallestDisplacement; }
}
