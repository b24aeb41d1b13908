/*
 * Wraps the library's Java location event for Kotlin: simple getters forward to it, while the
 * nested data classes are built either from the Android Location or from keys in event.toMap().
 * Lazy properties compute once on first read and keep that value, whereas isSample and isMock call
 * toMap() again on every read. Every map lookup uses a safe cast, so an absent or mistyped entry
 * gives null or false rather than an exception.
 */
package com.dorbefen.locationmanager.kotlin.events

import android.location.Location
import android.os.Build

import com.dorbefen.locationmanager.util.Util

import org.json.JSONObject

class LocationEvent(private val event: com.dorbefen.locationmanager.event.LocationEvent) {
    data class GeofenceTrigger(
        val identifier: String?,
        val action: String?,
        val timestamp: String?,
        val extras: Map<String, Any>?
    )

    data class Coords(
        val latitude: Double,
        val longitude: Double,
        val accuracy: Float?,
        val speed: Float?,
        val speedAccuracy: Float?,
        val altitude: Double?,
        val altitudeAccuracy: Float?,
        val heading: Float?,
        val headingAccuracy: Float?,
    )

    data class Battery(
        val level: Float?,
        val isCharging: Boolean?
    )

    data class Activity(
        val type: String?,
        val confidence: Int?,
        val activities: List<String> = emptyList()
    )

    fun toMap(): Map<String, Any> = event.toMap()
    fun toJson(): JSONObject = event.toJson()

    val location: Location
        get() = event.location
    /**
     * Rebuilt through Util.toMap on every read, and null when the event carries no extras.
     */
    val extras: Map<String, Any>?
        get() = event.extras?.let { Util.toMap(it) }
    val event_: String?
        get() = event.event
    val odometer: Double
        get() = event.odometer
    val odometerError: Double
        get() = event.odometerError
    val uuid: String? by lazy {
        event.toMap()["uuid"] as? String
    }
    val timestamp: String
        get() = event.timestamp
    val recordedAt: String
        get() = event.recordedAt
    val isMoving: Boolean
        get() = event.isMoving
    /**
     * Any Number stored under "age" is widened, so an Int 1500 becomes 1500.0.
     */
    val age: Double? by lazy {
        (event.toMap()["age"] as? Number)?.toDouble()
    }
    val isSample: Boolean
        get() = event.toMap()["sample"] as? Boolean ?: false
    val isMock: Boolean
        get() = event.toMap()["mock"] as? Boolean ?: false

    // Accuracy values not reported by the location (or below API 26) are -1
    val coords: Coords? by lazy {
        // Latitude and longitude are always copied, while accuracy, speed, altitude and heading
        // become null when the Location does not report them.
        event.location?.let { loc ->
            Coords(
                latitude = loc.latitude,
                longitude = loc.longitude,
                accuracy = if (loc.hasAccuracy()) loc.accuracy else null,
                speed = if (loc.hasSpeed()) loc.speed else null,
                speedAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loc.hasSpeedAccuracy()) loc.speedAccuracyMetersPerSecond else -1.0f,
                altitude = if (loc.hasAltitude()) loc.altitude else null,
                altitudeAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loc.hasVerticalAccuracy()) loc.verticalAccuracyMeters else -1.0f,
                heading = if (loc.hasBearing()) loc.bearing else null,
                headingAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && loc.hasBearingAccuracy()) loc.bearingAccuracyDegrees else -1.0f
            )
        }
    }

    /**
     * This cast checks only that the value is a Map; its key and value types are erased and not
     * verified at run time.
     */
    val geofence: GeofenceTrigger? by lazy {
        (event.toMap()["geofence"] as? Map<String, Any?>)?.let { item ->
            GeofenceTrigger(
                identifier = item["identifier"] as? String,
                action = item["action"] as? String,
                timestamp = item["timestamp"] as? String,
                extras = item["extras"] as? Map<String, Any>
            )
        }
    }

    /**
     * The level accepts any Number, so an integer 1 becomes 1.0f; the charging flag is read from
     * the "is_charging" key.
     */
    val battery: Battery? by lazy {
        (event.toMap()["battery"] as? Map<String, Any?>)?.let { item ->
            Battery(
                level = (item["level"] as? Number)?.toFloat(),
                isCharging = item["is_charging"] as? Boolean
            )
        }
    }

    /**
     * activities falls back from the "activities" list (each item turned into text with toString)
     * to a one-element list holding type, then to an empty list, so a map with only type "walking"
     * gives ["walking"].
     */
    val activity: Activity? by lazy {
        (event.toMap()["activity"] as? Map<String, Any?>)?.let { item ->
            Activity(
                type = item["type"] as? String,
                confidence = (item["confidence"] as? Number)?.toInt(),
                activities = (item["activities"] as? List<*>)?.map { it.toString() } ?: (item["type"] as? String)?.let { listOf(it) } ?: emptyList()
            )
        }
    }
}
