/*
 * Presents a library geofence event to Kotlin, building fresh Kotlin Geofence and LocationEvent
 * wrappers on every read of geofence and location.
 */
package com.dorbefen.locationmanager.kotlin.events

import com.dorbefen.locationmanager.kotlin.Geofence
import com.dorbefen.locationmanager.util.Util

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class GeofenceEvent(private val event: com.dorbefen.locationmanager.event.GeofenceEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val identifier: String
        get() = event.identifier
    /** "ENTER", "EXIT" or "DWELL". */
    val action: String
        get() = event.action
    val geofence: Geofence
        get() = Geofence(event.geofence)
    /** The triggering location. */
    val location: LocationEvent?
        get() = event.location?.let { LocationEvent(it) }
    /**
     * Read from the geofence rather than the event and converted by Util.toMap; null when the
     * geofence has no extras.
     */
    val extras: Map<String, Any>?
        get() = event.geofence.getExtras()?.let { Util.toMap(it) }
}
