/*
 * Presents a library HTTP event to Kotlin: status, success and the possibly null responseText are
 * read from the wrapped event on each access.
 */
package com.dorbefen.locationmanager.kotlin.events

import org.json.JSONObject

/** Wraps the library event; every read goes through to it. */
class HttpEvent(private val event: com.dorbefen.locationmanager.event.HttpEvent) {
    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val status: Int
        get() = event.status

    val success: Boolean
        get() = event.isSuccess

    val responseText: String?
        get() = event.responseText
}
