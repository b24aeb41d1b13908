/*
 * Exposes a Java location filter event to Kotlin by forwarding each property to the wrapped event.
 * The location getter builds a new LocationEvent wrapper on every access, so its lazy values are
 * not shared between reads.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

class LocationFilterEvent(private val event: com.dorbefen.locationmanager.event.LocationFilterEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val location: LocationEvent
        get() = LocationEvent(event.locationEvent)
    val accuracy: Double
        get() = event.accuracy
    val reason: String
        get() = event.reason
    val geofence: com.dorbefen.locationmanager.event.LocationFilterEvent.GeofenceFilter?
        get() = event.geofence

    val trackingAccuracyThreshold: Double
        get() = event.trackingAccuracyThreshold
}
