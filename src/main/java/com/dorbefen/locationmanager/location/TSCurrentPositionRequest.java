/*
 * Carries the fixed settings of one current-position request, built through Builder. The defaults
 * are a 30 s timeout, 3 samples, a persisted result, no accuracy goal and no reuse of a last-known
 * fix.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;

import org.json.JSONObject;

/** A one-off position request: the best of up to {@code samples} fixes within {@code timeout}. */
public class TSCurrentPositionRequest {
    public final Context context;
    /** Seconds. */
    public final int timeout;
    /** Metres; sampling stops early at a fix this accurate (0 = take every sample). */
    public final double desiredAccuracy;
    /** Milliseconds; a last-known fix this recent is reused. */
    public final long maximumAge;
    /**
     * Upper bound on fixes taken. A value of 0 or less ends sampling at the first fix, since the
     * count is already 1 then.
     */
    public final int samples;
    /**
     * Whether the final location is handed to the DataStore; samples fired along the way are not
     * persisted.
     */
    public final boolean persist;
    /**
     * When not null, these replace any extras the fix itself carried.
     */
    public final JSONObject extras;
    public final TSLocationCallback callback;

    private TSCurrentPositionRequest(Builder b) {
        context = b.context;
        timeout = b.timeout;
        desiredAccuracy = b.desiredAccuracy;
        maximumAge = b.maximumAge;
        samples = b.samples;
        persist = b.persist;
        extras = b.extras;
        callback = b.callback;
    }

    public static class Builder {
        private final Context context;
        private int timeout = 30;
        private double desiredAccuracy;
        /**
         * The default of 0 makes getCurrentPosition skip the last-known fix entirely.
         */
        private long maximumAge;
        private int samples = 3;
        private boolean persist = true;
        private JSONObject extras;
        private TSLocationCallback callback;

        /**
         * Only the application context is kept, so a request that outlives an activity does not
         * hold on to it.
         */
        public Builder(Context context) { this.context = context.getApplicationContext(); }

        public Builder setTimeout(int seconds) { this.timeout = seconds; return this; }
        public Builder setDesiredAccuracy(double metres) { this.desiredAccuracy = metres; return this; }
        public Builder setMaximumAge(long ms) { this.maximumAge = ms; return this; }
        public Builder setSamples(int samples) { this.samples = samples; return this; }
        public Builder setPersist(boolean persist) { this.persist = persist; return this; }
        public Builder setExtras(JSONObject extras) { this.extras = extras; return this; }
        public Builder setCallback(TSLocationCallback callback) { this.callback = callback; return this; }

        public TSCurrentPositionRequest build() { return new TSCurrentPositionRequest(this); }
    }
}
