package com.dorbefen.locationmanager.location.filter;

import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;

/** Accepts or rejects fixes and decides the distance each accepted fix adds. */
public class LocationFilter {
    public enum Type { Odometer, Tracking }

    public final Type type;

    public LocationFilter(Type type) {
        this.type = type;
    }

    public void configure(TSConfig config) { throw new UnsupportedOperationException("PENDING"); }
    public void setPolicy(LocationFilterPolicy policy) { throw new UnsupportedOperationException("PENDING"); }
    public void setAccuracyThreshold(double threshold) { throw new UnsupportedOperationException("PENDING"); }
    public LocationFilterResult evaluate(LocationMetrics metrics) { throw new UnsupportedOperationException("PENDING"); }
    public void reset() { throw new UnsupportedOperationException("PENDING"); }
    public void onMotionChange(boolean isMoving) { throw new UnsupportedOperationException("PENDING"); }
    public void onResumeFromStationary(Location lastStationary, Location firstValid, double accuracyThreshold) { throw new UnsupportedOperationException("PENDING"); }
    public void seedAccumulatedAccuracySquared(double value) { throw new UnsupportedOperationException("PENDING"); }
    public void accumulateAccuracy(float accuracy) { throw new UnsupportedOperationException("PENDING"); }
    public double getAccumulatedAccuracySquared() { throw new UnsupportedOperationException("PENDING"); }
}
