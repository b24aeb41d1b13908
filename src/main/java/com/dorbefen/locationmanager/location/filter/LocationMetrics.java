package com.dorbefen.locationmanager.location.filter;

/** Measurements of a fix against the previous accepted one. */
public class LocationMetrics {
    /** Horizontal accuracy of the fix, m (0 unknown). */
    public float accuracyCurrent;
    /** Horizontal accuracy of the previous fix, m (0 unknown or none). */
    public float accuracyPrev;
    /** Distance to the previous fix, m (0 when none). */
    public double raw;
}
