// Stand-in for Play services' CurrentLocationRequest (a device service): a one-fix request's limits.
package com.google.android.gms.location;

public class CurrentLocationRequest {
    private final int priority;
    private final long maxUpdateAgeMillis;
    private final long durationMillis;

    CurrentLocationRequest(Builder b) {
        priority = b.priority;
        maxUpdateAgeMillis = b.maxUpdateAgeMillis;
        durationMillis = b.durationMillis;
    }

    public int getPriority() { return priority; }
    /** A last-known fix no older than this may answer the request; 0 asks for a fresh fix. */
    public long getMaxUpdateAgeMillis() { return maxUpdateAgeMillis; }
    /** How long to wait for a fresh fix before answering null. */
    public long getDurationMillis() { return durationMillis; }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        private long maxUpdateAgeMillis = 60_000L;
        private long durationMillis = Long.MAX_VALUE;

        public Builder setPriority(int priority) { this.priority = priority; return this; }
        /**
         * The granularity is ignored; the library's request keeps it and returns it from
         * getGranularity.
         */
        public Builder setGranularity(int granularity) { return this; }
        public Builder setMaxUpdateAgeMillis(long millis) { this.maxUpdateAgeMillis = millis; return this; }
        public Builder setDurationMillis(long millis) { this.durationMillis = millis; return this; }
        public CurrentLocationRequest build() { return new CurrentLocationRequest(this); }
    }
}
