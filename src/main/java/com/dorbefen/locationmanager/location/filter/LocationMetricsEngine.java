package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.state.LocationFilterState;

/** Computes {@link LocationMetrics} for each fix against the previous one. */
public class LocationMetricsEngine {
    public final LocationFilterState state;

    public LocationMetricsEngine(LocationFilterState state) {
        this.state = state;
    }

    public LocationMetrics computeFor(Location location, Location previous, double hint) {
        throw new UnsupportedOperationException("PENDING");
    }

    public void reset() {
        throw new UnsupportedOperationException("PENDING");
    }

    public void onMotionChange(boolean isMoving) {
        throw new UnsupportedOperationException("PENDING");
    }
}
