/*
 * Presents a library geofences-change event to Kotlin: on is mapped into new Kotlin Geofence
 * wrappers on each read, while off passes the identifier list straight through.
 */
package com.dorbefen.locationmanager.kotlin.events

import com.dorbefen.locationmanager.kotlin.Geofence

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class GeofencesChangeEvent(private val event: com.dorbefen.locationmanager.event.GeofencesChangeEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    /** Geofences that started being monitored. */
    val on: List<Geofence>
        get() = event.on.map { Geofence(it) }
    /** Identifiers of geofences that stopped being monitored. */
    val off: List<String>
        get() = event.off
}
