/*
 * Builds a fresh LocationMetrics for each fix from that fix and the previous one the caller
 * passes, and holds no state of its own between calls.
 */
package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.state.LocationFilterState;

/** Computes {@link LocationMetrics} for each fix against the previous one. */
public class LocationMetricsEngine {
    public final LocationFilterState state;

    public LocationMetricsEngine(LocationFilterState state) {
        this.state = state;
    }

    /**
     * Measures {@code location} against {@code previous} (null: none, so only the accuracy is set).
     * The time between fixes is taken from elapsed realtime when both fixes carry it, else from
     * their wall-clock times. The hint (callers pass the distance filter or a speed hint of 0)
     * does not enter the metrics.
     */
    public LocationMetrics computeFor(Location location, Location previous, double hint) {
        LocationMetrics m = new LocationMetrics();
        m.accuracyCurrent = location.getAccuracy();
        // With no previous fix, raw, elapsed and impliedSpeed stay 0, so the speed rule cannot
        // reject this fix.
        if (previous == null) return m;
        m.accuracyPrev = previous.getAccuracy();
        m.raw = previous.distanceTo(location);
        long now = location.getElapsedRealtimeNanos(), then = previous.getElapsedRealtimeNanos();
        // Elapsed realtime is monotonic, unlike wall-clock time; a value of 0 means the fix lacks
        // it. Example: 5e9 and 3e9 ns give 2.0 s.
        m.elapsed = now > 0 && then > 0 ? (now - then) / 1e9 : (location.getTime() - previous.getTime()) / 1000.0;
        // Example: 30 m over 2 s gives 15 m/s; a gap of zero or less leaves the speed at 0.
        if (m.elapsed > 0) m.impliedSpeed = m.raw / m.elapsed;
        return m;
    }

    /** The engine keeps nothing between fixes (the caller passes the previous one), so there is nothing to clear. */
    public void reset() {
    }

    /** The metrics do not depend on the motion state. */
    public void onMotionChange(boolean isMoving) {
    }
}
