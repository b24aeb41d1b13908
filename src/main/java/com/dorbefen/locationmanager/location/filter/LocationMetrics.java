/*
 * Plain mutable holder filled by LocationMetricsEngine and read by LocationFilter. Every field
 * stays 0 unless set, and a speed or accuracy of 0 never trips the filter's thresholds.
 */
package com.dorbefen.locationmanager.location.filter;

import java.util.Locale;

/** Measurements of a fix against the previous accepted one. */
public class LocationMetrics {
    /** Horizontal accuracy of the fix, m (0 unknown). */
    public float accuracyCurrent;
    /** Horizontal accuracy of the previous fix, m (0 unknown or none). */
    public float accuracyPrev;
    /** Distance to the previous fix, m (0 when none). */
    public double raw;
    /** Seconds since the previous fix (0 when none). */
    public double elapsed;
    /** raw / elapsed, m/s (0 when elapsed is not positive). */
    public double impliedSpeed;

    @Override public String toString() {
        // Prints one decimal per value, using Locale.US.
        return String.format(Locale.US, "{raw=%.1fm hAcc=%.1f/%.1fm dt=%.1fs v=%.1fm/s}",
                raw, accuracyCurrent, accuracyPrev, elapsed, impliedSpeed);
    }
}
