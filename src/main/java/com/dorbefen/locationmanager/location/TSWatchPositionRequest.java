/*
 * Holds the immutable settings of a watch-position request. The nested Builder fills every field
 * and hands itself to the private constructor. The defaults are an interval of 1000 ms and a
 * timeout of 60 s, with persist false and no extras or callback unless they are set.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;

import org.json.JSONObject;

/** A stream of fixes every {@code interval} ms until stopped. */
public class TSWatchPositionRequest {
    public final Context context;
    public final long interval;
    /** Seconds to wait for each fix. */
    public final int timeout;
    public final boolean persist;
    public final JSONObject extras;
    public final TSLocationCallback callback;

    private TSWatchPositionRequest(Builder b) {
        context = b.context;
        interval = b.interval;
        timeout = b.timeout;
        persist = b.persist;
        extras = b.extras;
        callback = b.callback;
    }

    public static class Builder {
        private final Context context;
        private long interval = 1000;
        private int timeout = 60;
        private boolean persist;
        private JSONObject extras;
        private TSLocationCallback callback;

        /**
         * Stores the application context instead of the one passed, so a request that outlives an
         * Activity does not hold that Activity; a null context throws here.
         */
        public Builder(Context context) { this.context = context.getApplicationContext(); }

        public Builder setInterval(long ms) { this.interval = ms; return this; }
        public Builder setTimeout(int seconds) { this.timeout = seconds; return this; }
        public Builder setPersist(boolean persist) { this.persist = persist; return this; }
        public Builder setExtras(JSONObject extras) { this.extras = extras; return this; }
        public Builder setCallback(TSLocationCallback callback) { this.callback = callback; return this; }

        public TSWatchPositionRequest build() { return new TSWatchPositionRequest(this); }
    }
}
