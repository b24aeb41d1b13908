/*
 * Maps typed Kotlin properties onto flat dotted keys of a config Editor through delegates: plain
 * values are cast on read, JSON objects become maps and lists become strings. All group classes
 * share the one editor, so writes from any group land in the same pending edit that Config.edit
 * commits.
 */
package com.dorbefen.locationmanager.kotlin.config

import com.dorbefen.locationmanager.config.edit.Editor
import com.dorbefen.locationmanager.util.Util
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Kotlin view of a config [Editor]: one sub-editor per group, a var per setting, each writing
 * through to the editor (and so validated by it).
 */
class ConfigEditor(val editor: Editor) {
    val geo = GeoConfig(editor)
    val http = HttpConfig(editor)
    val logger = LoggerConfig(editor)
    val app = AppConfig(editor)
    val authorization = AuthorizationConfig(editor)

    /**
     * Constructors are internal, so groups are only built here around the shared editor.
     */
    class GeoConfig internal constructor(editor: Editor) {
        var desiredAccuracy: Int by editor.property("geo.desiredAccuracy")
        var distanceFilter: Float by editor.property("geo.distanceFilter")
        var stationaryRadius: Int by editor.property("geo.stationaryRadius")
        var stopTimeout: Long by editor.property("geo.stopTimeout")
        var triggerActivities: String by editor.property("geo.triggerActivities")
        var disableMotionActivityUpdates: Boolean by editor.property("geo.disableMotionActivityUpdates")
        var trackingAccuracyThreshold: Double by editor.property("geo.filter.trackingAccuracyThreshold")
        var odometerAccuracyThreshold: Double by editor.property("geo.filter.odometerAccuracyThreshold")
        var maxImpliedSpeed: Double by editor.property("geo.filter.maxImpliedSpeed")
    }

    class HttpConfig internal constructor(editor: Editor) {
        var url: String by editor.property("http.url")
        var autoSync: Boolean by editor.property("http.autoSync")
        var autoSyncThreshold: Int by editor.property("http.autoSyncThreshold")
        var params: Map<String, Any?> by editor.jsonProperty("http.params")
        var headers: Map<String, Any?> by editor.jsonProperty("http.headers")
        var persistMode: Int by editor.property("http.persistMode")
    }

    class LoggerConfig internal constructor(private val editor: Editor) {
        var debug: Boolean by editor.property("logger.debug")
        /**
         * Stored as an integer code; an unknown code reads as OFF, and a non-Int stored value
         * throws ClassCastException on read.
         */
        var logLevel: LogLevel
            get() = LogLevel.fromValue(editor.get("logger.logLevel") as Int)
            set(value) { editor.set("logger.logLevel", value.value) }
    }

    class AppConfig internal constructor(editor: Editor) {
        var serviceLaunchDelay: Long by editor.property("app.serviceLaunchDelay")
        var heartbeatInterval: Int by editor.property("app.heartbeatInterval")
        var schedule: List<String> by editor.listProperty("app.schedule")
        var notificationActions: List<String> by editor.listProperty("app.notificationActions")
    }

    class AuthorizationConfig internal constructor(private val editor: Editor) {
        /**
         * NONE writes an empty string and reads back as NONE, as does a null.
         */
        var strategy: AuthorizationStrategy
            get() = AuthorizationStrategy.fromValue(editor.get("authorization.strategy") as String?)
            set(value) { editor.set("authorization.strategy", value.value) }
        var accessToken: String by editor.property("authorization.accessToken")
        var refreshToken: String by editor.property("authorization.refreshToken")
        var refreshUrl: String by editor.property("authorization.refreshUrl")
        var refreshPayload: Map<String, Any?> by editor.jsonProperty("authorization.refreshPayload")
        var expires: Long by editor.property("authorization.expires")
    }

    /** Root run state. */
    var trackingMode: TrackingMode
        get() = TrackingMode.fromValue(editor.get("trackingMode") as Int)
        set(value) { editor.set("trackingMode", value.value) }
}

/**
 * T is erased, so the cast here is unchecked; a stored value of another type fails with
 * ClassCastException where the caller uses it as T.
 */
private fun <T> Editor.property(flat: String) = object : ReadWriteProperty<Any, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any, property: KProperty<*>): T = get(flat) as T
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) { set(flat, value) }
}

/**
 * Reads turn the stored JSONObject into a map; writes wrap the whole map, replacing the stored
 * object.
 */
private fun Editor.jsonProperty(flat: String) = object : ReadWriteProperty<Any, Map<String, Any?>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Map<String, Any?> =
        Util.toMap(get(flat) as JSONObject)
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Map<String, Any?>) {
        set(flat, JSONObject(value))
    }
}

/**
 * Each element is read back through toString, so [1, "a"] reads as ["1", "a"]; writes store the
 * list as given.
 */
private fun Editor.listProperty(flat: String) = object : ReadWriteProperty<Any, List<String>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): List<String> =
        (get(flat) as List<*>).map { it.toString() }
    override fun setValue(thisRef: Any, property: KProperty<*>, value: List<String>) { set(flat, value) }
}
