/*
 * Holds the location settings and one nested group, filter, which FieldIndex indexes as geo.filter
 * because its type is in the state package. The constructor mirrors the field order.
 * androidDesiredAccuracy turns the metre setting into a Play services priority.
 */
package com.dorbefen.locationmanager.config.state;

import com.google.android.gms.location.LocationRequest;
import com.dorbefen.locationmanager.config.meta.ConfigSpec;

/** Location settings. */
public class GeoState {
    /** Metres: 0 high, 10 medium, 100 low, 1000 lowest, above that passive. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 0, minLong = -1)
    public int desiredAccuracy;
    /** Metres between recorded locations while stationary (the SLC provider floors it). */
    @ConfigSpec(hasDefaultDouble = true, defaultDouble = 10, minDouble = 0)
    public float distanceFilter;
    /** Metres; 0 or less uses the provider's default. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 25)
    public int stationaryRadius;
    /** Minutes without movement before the device is declared stationary. */
    @ConfigSpec(hasDefaultLong = true, defaultLong = 5, minLong = 0)
    public long stopTimeout;
    /** Comma list of activities that may start motion ("" = any). */
    @ConfigSpec(hasDefaultString = true, commaList = true)
    public String triggerActivities;
    /**
     * Defaults to false, because the flag is set without a defaultBoolean.
     */
    @ConfigSpec(hasDefaultBoolean = true)
    public boolean disableMotionActivityUpdates;
    /**
     * Has no ConfigSpec, so it is indexed as a nested group rather than as a value.
     */
    public LocationFilterState filter;

    /**
     * The float distanceFilter takes its default through defaultDouble, as ConfigSpec provides for
     * floats.
     */
    public GeoState(int desiredAccuracy, float distanceFilter, int stationaryRadius, long stopTimeout,
                    String triggerActivities, boolean disableMotionActivityUpdates, LocationFilterState filter) {
        this.desiredAccuracy = desiredAccuracy;
        this.distanceFilter = distanceFilter;
        this.stationaryRadius = stationaryRadius;
        this.stopTimeout = stopTimeout;
        this.triggerActivities = triggerActivities;
        this.disableMotionActivityUpdates = disableMotionActivityUpdates;
        this.filter = filter;
    }

    /** The Play services priority for {@link #desiredAccuracy}. */
    public int androidDesiredAccuracy() {
        // Each bound is an inclusive upper limit: -1 or 0 gives high accuracy, 10 or 100 gives
        // balanced, 1000 gives low power, and 1001 or more gives no power.
        if (desiredAccuracy <= 0) return LocationRequest.PRIORITY_HIGH_ACCURACY;
        if (desiredAccuracy <= 100) return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        if (desiredAccuracy <= 1000) return LocationRequest.PRIORITY_LOW_POWER;
        return LocationRequest.PRIORITY_NO_POWER;
    }
}
