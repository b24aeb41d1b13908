/*
 * Gives Kotlin a view of the library's connectivity event; connected reflects the wrapped event's
 * hasConnection result at each read.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class ConnectivityChangeEvent(private val event: com.dorbefen.locationmanager.event.ConnectivityChangeEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val connected: Boolean
        get() = event.hasConnection()
}
