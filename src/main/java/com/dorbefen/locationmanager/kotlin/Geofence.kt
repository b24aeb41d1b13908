/*
 * Wraps a TSGeofence as a read-only Kotlin view. Every property reads the wrapped object again on
 * each access, so nothing is cached here. The entry state is converted from an integer code to an
 * enum, and the state timestamp is converted from seconds to a Date. Builder forwards each setter
 * to a TSGeofence.Builder, and build wraps the result in a new Geofence.
 */
package com.dorbefen.locationmanager.kotlin

import android.location.Location
import com.dorbefen.locationmanager.geofence.TSGeofence
import com.dorbefen.locationmanager.util.Util
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class Geofence {
    /**
     * Set once by the constructor and never replaced, so two reads of a property can differ only
     * if the TSGeofence itself changes.
     */
    internal val tsGeofence: TSGeofence

    constructor(tsGeofence: TSGeofence) {
        this.tsGeofence = tsGeofence
    }

    val center: Location
        get() = tsGeofence.getCenter()

    val entryState: EntryState
        get() {
            val state = tsGeofence.getEntryState()
            // Compares the raw integer code against the INSIDE and PENDING_EXIT codes in turn; any
            // other code, including ones not listed there, yields OUTSIDE.
            return if (state == TSGeofence.EntryState.INSIDE.value()) {
                EntryState.INSIDE
            } else if (state == TSGeofence.EntryState.PENDING_EXIT.value()) {
                EntryState.PENDING_EXIT
            } else {
                EntryState.OUTSIDE
            }
        }

    @get:Throws(JSONException::class)
    val extras: Map<String, Any>?
        get() {
            val json = tsGeofence.getExtras()
            // A geofence without extras gives null rather than an empty map.
            if (json != null) {
                return Util.toMap(json)
            }
            return null
        }

    val hits: Int
        get() = tsGeofence.getHits()
    val identifier: String
        get() = tsGeofence.getIdentifier()
    val latitude: Double
        get() = tsGeofence.getLatitude()
    val loiteringDelay: Int
        get() = tsGeofence.getLoiteringDelay()
    val longitude: Double
        get() = tsGeofence.getLongitude()
    val notifyOnDwell: Boolean
        get() = tsGeofence.getNotifyOnDwell()
    val notifyOnEntry: Boolean
        get() = tsGeofence.getNotifyOnEntry()
    val notifyOnExit: Boolean
        get() = tsGeofence.getNotifyOnExit()
    val radius: Float
        get() = tsGeofence.getRadius()

    val stateUpdatedAt: Date?
        get() {
            val epochSeconds = tsGeofence.getStateUpdatedAt()
            // A value of zero or below means no update time is recorded, so null is returned.
            if (epochSeconds > 0) {
                // Multiplying by 1e3 turns seconds into milliseconds; for example, 12.5 seconds
                // becomes 12500 ms.
                return Date((epochSeconds * 1e3).toLong())
            }
            return null
        }

    val vertices: List<List<Double>>?
        get() = tsGeofence.getVertices()

    val isPolygon: Boolean
        get() = tsGeofence.isPolygon()

    fun toJson(): JSONObject {
        return tsGeofence.toJson()
    }

    fun toMap(): Map<String?, Any?> {
        return tsGeofence.toMap()
    }

    class Builder {
        /**
         * Each Builder owns one underlying builder; the setters change it in place and return this
         * so calls can be chained.
         */
        private val builder: TSGeofence.Builder = TSGeofence.Builder()

        /**
         * Any TSGeofence.Exception from the underlying build passes straight to the caller, and no
         * Geofence is created.
         */
        @Throws(TSGeofence.Exception::class)
        fun build(): Geofence {
            return Geofence(builder.build())
        }

        fun setExtras(value: Map<String, Any>): Builder {
            // The map's contents are put into a new JSONObject before they reach the underlying
            // builder.
            builder.setExtras(JSONObject(value))
            return this
        }

        fun setIdentifier(value: String): Builder {
            builder.setIdentifier(value)
            return this
        }

        fun setLatitude(latitude: Double): Builder {
            builder.setLatitude(latitude)
            return this
        }

        fun setLoiteringDelay(delay: Int): Builder {
            builder.setLoiteringDelay(delay)
            return this
        }

        fun setLongitude(longitude: Double): Builder {
            builder.setLongitude(longitude)
            return this
        }

        fun setNotifyOnDwell(value: Boolean): Builder {
            builder.setNotifyOnDwell(value)
            return this
        }

        fun setNotifyOnEntry(value: Boolean): Builder {
            builder.setNotifyOnEntry(value)
            return this
        }

        fun setNotifyOnExit(value: Boolean): Builder {
            builder.setNotifyOnExit(value)
            return this
        }

        fun setRadius(radius: Float): Builder {
            builder.setRadius(radius)
            return this
        }

        fun setVertices(vertices: List<List<Double>>): Builder {
            builder.setVertices(vertices)
            return this
        }
    }

    /**
     * The geofence's current state, mapped from [TSGeofence.EntryState] values;
     * any unknown value is treated as [OUTSIDE].
     */
    enum class EntryState {
        OUTSIDE,
        INSIDE,
        PENDING_EXIT
    }
}
