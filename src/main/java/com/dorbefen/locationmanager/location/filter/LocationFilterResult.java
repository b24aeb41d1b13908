/*
 * Pairs a decision and a reason string with the metres a fix adds and the metrics it was judged
 * on; reject always sets the distance to 0.
 */
package com.dorbefen.locationmanager.location.filter;

import java.util.Locale;

/** The filter's decision on one fix and the distance it contributes. */
public class LocationFilterResult {
    public enum Decision { ACCEPTED, REJECTED }

    public final Decision decision;
    public final String reason;
    /** Metres the fix adds to the odometer. */
    public final double selectedDelta;
    public final LocationMetrics metrics;

    public LocationFilterResult(Decision decision, String reason, double selectedDelta, LocationMetrics metrics) {
        this.decision = decision;
        this.reason = reason;
        this.selectedDelta = selectedDelta;
        this.metrics = metrics;
    }

    public static LocationFilterResult reject(String reason, LocationMetrics metrics) {
        return new LocationFilterResult(Decision.REJECTED, reason, 0, metrics);
    }

    @Override public String toString() {
        // Locale.US keeps a dot as the decimal separator; example output: "ACCEPTED (jitter)
        // +0.0m".
        return String.format(Locale.US, "%s (%s) +%.1fm", decision, reason, selectedDelta);
    }
}
