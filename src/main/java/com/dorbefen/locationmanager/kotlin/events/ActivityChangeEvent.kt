/*
 * Exposes the library's activity-change event to Kotlin as read-only properties plus its map and
 * JSON forms, each read delegating to the wrapped event.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class ActivityChangeEvent(private val event: com.dorbefen.locationmanager.event.ActivityChangeEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    /** e.g. "still", "walking", "in_vehicle". */
    val activity: String
        get() = event.activity
    val confidence: Int
        get() = event.confidence
}
