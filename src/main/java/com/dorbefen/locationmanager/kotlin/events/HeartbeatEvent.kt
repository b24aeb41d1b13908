/*
 * Presents a library heartbeat event to Kotlin, wrapping its location in a new LocationEvent on
 * each read; a null location passes through as null.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class HeartbeatEvent(private val event: com.dorbefen.locationmanager.event.HeartbeatEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    /** The last known location, or null when the device has none. */
    val location: LocationEvent?
        get() = event.location?.let { LocationEvent(it) }
}
