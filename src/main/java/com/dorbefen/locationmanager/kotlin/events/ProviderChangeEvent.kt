/*
 * Forwards a Java provider change event's fields under shorter Kotlin names, such as gps for
 * isGPSEnabled, and reads each value from the wrapped event on every access.
 */
package com.dorbefen.locationmanager.kotlin.events

import com.dorbefen.locationmanager.event.LocationProviderChangeEvent

import org.json.JSONObject

class ProviderChangeEvent(private val event: LocationProviderChangeEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val accuracyAuthorization: Int
        get() = event.accuracyAuthorization

    val status: Int
        get() = event.status

    val network: Boolean
        get() = event.isNetworkEnabled

    val gps: Boolean
        get() = event.isGPSEnabled

    val enabled: Boolean
        get() = event.isEnabled
}
