/*
 * Links the collector's fixes to the manager's in-progress current-position requests, and gives
 * position fetches their priority from config. deliver looks a request up by id and reports
 * whether it still wants samples.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;

/** Hands fixes from LocationRequestJob to their request. */
public final class LocationRequestProcessor {
    public enum Outcome { DELIVERED, FINISHED, NO_REQUEST }

    private LocationRequestProcessor() {}

    /** The Play services priority of position fetches: that of the configured desired accuracy. */
    public static int resolvePriority(Context context) {
        return TSConfig.getInstance(context).geo().androidDesiredAccuracy();
    }

    /**
     * Gives {@code location} to request {@code requestId}: DELIVERED while it wants more samples,
     * FINISHED once it has enough (or had finished), NO_REQUEST when there is no such request.
     */
    public static Outcome deliver(Context context, int action, int requestId, Location location) {
        SingleLocationRequest request = TSLocationManager.getInstance(context).getRequest(requestId);
        if (request == null) return Outcome.NO_REQUEST;
        // With samples 3, the first two fixes give DELIVERED and the third gives FINISHED. Any
        // later fix gives NO_REQUEST, because finish has dropped the request from the manager.
        return request.addSample(location) ? Outcome.DELIVERED : Outcome.FINISHED;
    }
}
