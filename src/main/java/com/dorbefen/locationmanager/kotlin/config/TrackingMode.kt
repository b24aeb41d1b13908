/*
 * Maps integer tracking-mode codes to entries: fromValue(0) gives GEOFENCE, and any other code
 * gives LOCATION.
 */
package com.dorbefen.locationmanager.kotlin.config

enum class TrackingMode(val value: Int) {
    /** Geofences only, no location tracking. */
    GEOFENCE(0),
    LOCATION(1);

    companion object {
        /** Codes with no matching entry map to LOCATION. */
        fun fromValue(value: Int): TrackingMode = entries.firstOrNull { it.value == value } ?: LOCATION
    }
}
