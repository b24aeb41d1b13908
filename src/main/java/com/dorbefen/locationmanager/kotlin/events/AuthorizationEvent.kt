/*
 * Presents the library's authorization event to Kotlin: success, error and response are read from
 * the wrapped event on each access, and error and response may be null.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class AuthorizationEvent(private val event: com.dorbefen.locationmanager.event.AuthorizationEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val success: Boolean
        get() = event.isSuccess

    val error: String?
        get() = event.error

    val response: JSONObject?
        get() = event.response
}
