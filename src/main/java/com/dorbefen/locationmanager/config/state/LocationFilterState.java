/*
 * Holds the three filter thresholds, indexed as group geo.filter and reached through
 * GeoState.filter. All take their defaults through defaultDouble with minDouble 0, so negative
 * values fall outside the declared range.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

/** Thresholds of the location filter (geo.filter). */
public class LocationFilterState {
    /** Metres; a tracking fix less accurate than this is rejected (0 = off). */
    @ConfigSpec(hasDefaultDouble = true, defaultDouble = 100, minDouble = 0)
    public double trackingAccuracyThreshold;
    /** Metres; a fix less accurate than this adds no odometer distance (0 = off). */
    @ConfigSpec(hasDefaultDouble = true, defaultDouble = 100, minDouble = 0)
    public double odometerAccuracyThreshold;
    /** m/s; a fix implying a faster move than this is rejected (0 = off). */
    @ConfigSpec(hasDefaultDouble = true, defaultDouble = 60, minDouble = 0)
    public double maxImpliedSpeed;

    /**
     * The parameters follow the field order, which FieldIndex matches as (double, double, double).
     */
    public LocationFilterState(double trackingAccuracyThreshold, double odometerAccuracyThreshold,
                               double maxImpliedSpeed) {
        this.trackingAccuracyThreshold = trackingAccuracyThreshold;
        this.odometerAccuracyThreshold = odometerAccuracyThreshold;
        this.maxImpliedSpeed = maxImpliedSpeed;
    }
}
