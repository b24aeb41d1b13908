package com.dorbefen.locationmanager.geofence;

import android.location.Location;

import com.dorbefen.locationmanager.config.TSConfig;

/** Judges whether a fix really left the stationary region. */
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

    public static Verdict evaluate(TSConfig config, Location anchor, Location probe) { throw new UnsupportedOperationException("PENDING"); }
}
