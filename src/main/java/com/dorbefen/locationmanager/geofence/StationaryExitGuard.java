/*
 * Compares a fresh fix with the stationary anchor using a radius from config, or
 * StationaryGeofenceMonitor.DEFAULT_RADIUS_METERS when the configured one is not positive, and
 * returns the raw numbers with two flags.
 */
package com.dorbefen.locationmanager.geofence;

import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;

/**
 * Judges whether a fix really left the stationary region: the departure is spurious while the
 * fix's accuracy circle still reaches into the region, and the fix is too poor to judge when its
 * accuracy alone exceeds the radius.
 */
public final class StationaryExitGuard {
    private StationaryExitGuard() {}

    public static final class Verdict {
        public final boolean spurious;
        public final boolean poorAccuracy;
        public final double distance;
        public final double accuracy;
        public final double radius;

        public Verdict(boolean spurious, boolean poorAccuracy, double distance, double accuracy, double radius) {
            this.spurious = spurious;
            this.poorAccuracy = poorAccuracy;
            this.distance = distance;
            this.accuracy = accuracy;
            this.radius = radius;
        }
    }

    public static Verdict evaluate(TSConfig config, Location anchor, Location probe) {
        int configured = config.geo().stationaryRadius;
        double radius = configured > 0 ? configured : StationaryGeofenceMonitor.DEFAULT_RADIUS_METERS;
        double distance = probe.distanceTo(anchor);
        // A fix without accuracy counts as accurate to exactly the radius, so it is never poor and
        // stays spurious while within twice the radius.
        double accuracy = probe.hasAccuracy() ? probe.getAccuracy() : radius;
        // For example, radius 100, distance 120 and accuracy 30 give 120 − 30 = 90 ≤ 100, so
        // spurious; 30 > 100 is false, so the accuracy is not poor.
        return new Verdict(distance - accuracy <= radius, accuracy > radius, distance, accuracy, radius);
    }
}
