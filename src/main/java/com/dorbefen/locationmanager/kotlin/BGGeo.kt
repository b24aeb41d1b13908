/*
 * BGGeo wraps the callback-driven BackgroundGeolocation adapter in a Kotlin singleton. One-shot
 * operations become suspend functions: each passes a TSCallback or TSLocationCallback to the
 * adapter and resumes the coroutine from it. Event listeners take Kotlin lambdas, wrap each raw
 * library event in the matching Kotlin event type, and hand back an EventSubscription that closes
 * the underlying registration. The shared state is the companion's INSTANCE plus the library
 * singletons TSConfig, TSLocationManager, EventManager and the adapter, all resolved from the
 * application context. [init] must run before [instance] is read, and [ready] writes the
 * configuration before it calls adapter.ready.
 */
package com.dorbefen.locationmanager.kotlin

import android.app.Activity
import android.content.Context
import android.location.Location

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.config.edit.Editor
import com.dorbefen.locationmanager.event.EventManager
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent
import com.dorbefen.locationmanager.kotlin.config.AuthorizationStrategy
import com.dorbefen.locationmanager.kotlin.config.Config
import com.dorbefen.locationmanager.kotlin.config.ConfigEditor
import com.dorbefen.locationmanager.kotlin.config.TrackingMode
import com.dorbefen.locationmanager.kotlin.events.ActivityChangeEvent
import com.dorbefen.locationmanager.kotlin.events.AuthorizationEvent
import com.dorbefen.locationmanager.kotlin.events.ConnectivityChangeEvent
import com.dorbefen.locationmanager.kotlin.events.EnabledChangeEvent
import com.dorbefen.locationmanager.kotlin.events.GeofenceEvent
import com.dorbefen.locationmanager.kotlin.events.GeofencesChangeEvent
import com.dorbefen.locationmanager.kotlin.events.HeartbeatEvent
import com.dorbefen.locationmanager.kotlin.events.HttpEvent
import com.dorbefen.locationmanager.kotlin.events.LocationEvent
import com.dorbefen.locationmanager.kotlin.events.LocationFilterEvent
import com.dorbefen.locationmanager.kotlin.events.PowerSaveChangeEvent
import com.dorbefen.locationmanager.kotlin.events.ProviderChangeEvent
import com.dorbefen.locationmanager.kotlin.events.ScheduleEvent
import com.dorbefen.locationmanager.location.TSCurrentPositionRequest
import com.dorbefen.locationmanager.location.TSLocation
import com.dorbefen.locationmanager.location.TSLocationManager
import com.dorbefen.locationmanager.location.TSWatchPositionRequest

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * Primary entry point for the Background Geolocation Kotlin API.
 *
 * Call [init] once, then access the singleton through [instance].
 */
class BGGeo private constructor(private val context: Context) {

    /** Typed configuration management. */
    val config = Config(context)

    /** Logger query and management. */
    val logger = Logger(context)

    /** Geofence management. */
    val geofences = GeofenceManager(context)

    /** Device sensor access. */
    val sensors = Sensors(context)

    /** Application helpers. */
    val app = App(context)

    /** Persistent datastore. */
    val store = DataStore(context)

    /** Authorization and token management. */
    val authorization = Authorization(context)

    /** Device settings. */
    val deviceSettings = DeviceSettings(context)

    /**
     * The adapter is looked up again through getInstance(context) on every access rather than
     * cached in a field, so each method uses whatever instance the library returns at call time.
     */
    private val adapter: BackgroundGeolocation
        get() = BackgroundGeolocation.getInstance(context)

    companion object {
        // @Volatile makes the reference written by [init] visible to threads that later read
        // [instance]. Each call to [init] builds a new BGGeo, with new helper objects, and
        // replaces the old one. References already obtained keep the old object.
        @Volatile
        private var INSTANCE: BGGeo? = null

        /** Initialize the SDK. Must be called before [instance]. */
        fun init(context: Context) {
            // Only the application context is stored, so the singleton and its helpers never hold
            // on to an Activity or Service context passed in by the caller.
            INSTANCE = BGGeo(context.applicationContext)
        }

        /** Access the singleton instance. Throws [IllegalStateException] if not initialized. */
        val instance: BGGeo
            get() = INSTANCE ?: throw IllegalStateException(
                "BGGeo.init(context) must be called before accessing BGGeo.instance"
            )

        /** Body of the authorization listener registered by [onAuthorization]. */
        @JvmStatic
        fun dispatchAuthorization(
            callback: (AuthorizationEvent) -> Unit,
            event: com.dorbefen.locationmanager.event.AuthorizationEvent
        ) {
            // The fully qualified parameter type is the library's own AuthorizationEvent. It is
            // wrapped in the Kotlin AuthorizationEvent of the same simple name before the callback
            // sees it.
            callback(AuthorizationEvent(event))
        }

        /** Body of the notification-action listener registered by [onNotificationAction]. */
        @JvmStatic
        fun dispatchNotificationAction(action: String?, callback: (String?) -> Unit) {
            // The action is passed through unchanged, including null.
            callback(action)
        }
    }

    // ── Tracking Methods ────────────────────────────────────────────────────

    /** Sets the current Activity. */
    fun setActivity(activity: Activity) {
        // The Activity is forwarded as is; BGGeo keeps no reference to it.
        adapter.setActivity(activity)
    }

    /** Initialize the geolocation SDK. Configure via [configureFn]. */
    suspend fun ready(
        isFirstRun: Boolean = true,
        transistorAuthorizationToken: TransistorToken? = null,
        configureFn: (ConfigEditor) -> Unit
    ) = suspendCancellableCoroutine { cont ->
        val tsConfig = TSConfig.getInstance(context)

        // There are three cases. On first boot, configureFn is applied to the stored config
        // through config.edit. On a later boot with isFirstRun true, the config is rebuilt from
        // defaults and configureFn is applied to that. On a later boot with isFirstRun false,
        // configureFn is never called and the persisted config is used unchanged.
        if (tsConfig.isFirstBoot) {
            config.edit(configureFn)
        } else if (isFirstRun) {
            // Re-apply the configuration on top of the defaults.
            val editor: Editor = tsConfig.editFromDefaults()
            // configureFn writes into the editor obtained from editFromDefaults, so settings it
            // does not touch come from the defaults, not from the previously stored values.
            configureFn(ConfigEditor(editor))
            // commit runs only after configureFn returns, so every change it made is committed
            // together.
            editor.commit()
        }

        // This edit runs after configureFn, so the token's values win. For example, if configureFn
        // set http.url, the token's apiUrl replaces it.
        if (transistorAuthorizationToken != null) {
            config.edit {
                http.url = transistorAuthorizationToken.apiUrl
                authorization.strategy = AuthorizationStrategy.JWT
                authorization.accessToken = transistorAuthorizationToken.accessToken
                authorization.refreshToken = transistorAuthorizationToken.refreshToken
                authorization.refreshUrl = transistorAuthorizationToken.refreshUrl
                // The refresh payload is a constant on TransistorToken, not a value carried by the
                // token instance.
                authorization.refreshPayload = TransistorToken.REFRESH_PAYLOAD
                authorization.expires = transistorAuthorizationToken.expires
            }
        }

        // adapter.ready is called only after the configuration edits above, and the coroutine
        // stays suspended until one of the two callbacks fires. No cancellation handler is
        // registered, so cancelling the caller does not abort the adapter call.
        adapter.ready(object : TSCallback {
            override fun onSuccess() {
                cont.resume(Unit)
            }

            override fun onFailure(error: String?) {
                // A null error string is replaced with a fixed message, so the thrown
                // RuntimeException always has a message.
                cont.resumeWithException(RuntimeException(error ?: "ready failed"))
            }
        })
    }

    /** Start geolocation tracking. Enables SDK. */
    suspend fun start() = suspendCancellableCoroutine { cont ->
        adapter.start(object : TSCallback {
            // start, stop and startGeofences all follow the same pattern: resume with Unit on
            // success, or throw a RuntimeException on failure.
            override fun onSuccess() {
                cont.resume(Unit)
            }

            override fun onFailure(error: String?) {
                // As in ready, a null error becomes the fixed message "start failed".
                cont.resumeWithException(RuntimeException(error ?: "start failed"))
            }
        })
    }

    /** Stops location tracking, geofences, monitoring, etc. */
    suspend fun stop() = suspendCancellableCoroutine { cont ->
        adapter.stop(object : TSCallback {
            override fun onSuccess() {
                cont.resume(Unit)
            }

            override fun onFailure(error: String?) {
                // The fallback message names the operation, so callers can tell which call failed.
                cont.resumeWithException(RuntimeException(error ?: "stop failed"))
            }
        })
    }

    /** Start geofence-only monitoring. */
    suspend fun startGeofences() = suspendCancellableCoroutine { cont ->
        adapter.startGeofences(object : TSCallback {
            override fun onSuccess() {
                cont.resume(Unit)
            }

            override fun onFailure(error: String?) {
                // The same fallback rule applies here, with "startGeofences failed".
                cont.resumeWithException(RuntimeException(error ?: "startGeofences failed"))
            }
        })
    }

    /** Start the plugin's scheduler, if configured. */
    fun startSchedule(): Boolean = adapter.startSchedule()

    /** Stop the plugin from further watching the schedule. */
    fun stopSchedule() = adapter.stopSchedule()

    /** Manually toggle tracking mode between moving and stationary. */
    fun changePace(isMoving: Boolean) = adapter.changePace(isMoving)

    // ── Location Methods ────────────────────────────────────────────────────

    /** Fetch the last known location. Returns null on failure. */
    suspend fun getLastLocation(persist: Boolean = false): LocationEvent? =
        suspendCancellableCoroutine { cont ->
            val manager = TSLocationManager.getInstance(context)
            // This path goes through TSLocationManager rather than the adapter. It never throws to
            // the caller: both failure paths resume with null.
            manager.getLastLocation(object : TSLocationManager.LocationCallback {
                override fun onLocation(location: Location) {
                    try {
                        // The platform Location is wrapped as a TSLocation of type TYPE_CURRENT
                        // before it is persisted or turned into an event.
                        val tsLocation = TSLocation(context, TSLocation.TYPE_CURRENT, location)
                        // When persist is true, the location is handed to the data-layer DataStore
                        // before the event is built.
                        if (persist) {
                            com.dorbefen.locationmanager.data.DataStore
                                .getInstance(context)
                                .tryPersist(tsLocation, true)
                        }
                        val raw = com.dorbefen.locationmanager.event.LocationEvent.buildWithTSLocation(tsLocation)
                        cont.resume(LocationEvent(raw))
                    } catch (e: Exception) {
                        // Any exception from wrapping, persisting or building the event ends in
                        // null, so a failed persist also drops a location that was fetched
                        // successfully.
                        cont.resume(null)
                    }
                }

                override fun onFailure(error: String?) {
                    // The error string is discarded; callers only see null.
                    cont.resume(null)
                }
            })
        }

    /** Fetch a high-accuracy position. Throws on error. */
    suspend fun getCurrentPosition(
        timeout: Int = 30,
        desiredAccuracy: Double = 0.0,
        maximumAge: Long = 0,
        samples: Int = 3,
        persist: Boolean? = null,
        extras: Map<String, Any>? = null
    ): LocationEvent = suspendCancellableCoroutine { cont ->
        val builder = TSCurrentPositionRequest.Builder(context)
            .setTimeout(timeout)
            .setDesiredAccuracy(desiredAccuracy)
            .setMaximumAge(maximumAge)
            .setSamples(samples)
            .setCallback(object : TSLocationCallback {
                // Each parameter goes straight to the builder. The defaults are a 30 timeout, 0.0
                // desired accuracy, 0 maximum age and 3 samples.
                override fun onLocation(location: com.dorbefen.locationmanager.event.LocationEvent) {
                    cont.resume(LocationEvent(location))
                }

                override fun onError(error: Int?) {
                    // The numeric code is only embedded in the message text, so a null code reads
                    // "getCurrentPosition error: null".
                    cont.resumeWithException(RuntimeException("getCurrentPosition error: $error"))
                }
            })

        // A null persist or extras leaves the builder's own default in place. Extras are converted
        // into a JSONObject first.
        persist?.let { builder.setPersist(it) }
        extras?.let { builder.setExtras(JSONObject(it)) }

        // The request is built only after the callback and the optional setters are in place, then
        // handed to the adapter, which later resumes the coroutine through the callback.
        adapter.getCurrentPosition(builder.build())
    }

    /** Watch position updates; [success] is called for each fix. The returned subscription stops watching. */
    fun watchPosition(
        interval: Long = 1000,
        timeout: Int = 60,
        persist: Boolean? = null,
        extras: Map<String, Any>? = null,
        success: (LocationEvent) -> Unit,
        failure: (Int) -> Unit
    ): EventSubscription {
        // Unlike getCurrentPosition, this does not suspend. success is invoked once per fix for as
        // long as watching lasts, with defaults of a 1000 interval and a 60 timeout.
        val builder = TSWatchPositionRequest.Builder(context)
            .setInterval(interval)
            .setTimeout(timeout)
            .setCallback(object : TSLocationCallback {
                override fun onLocation(location: com.dorbefen.locationmanager.event.LocationEvent) {
                    success(LocationEvent(location))
                }

                override fun onError(error: Int?) {
                    // A null error code reaches failure as -1, because the lambda takes a non-null
                    // Int.
                    failure(error ?: -1)
                }
            })

        persist?.let { builder.setPersist(it) }
        extras?.let { builder.setExtras(JSONObject(it)) }

        // The subscription below is created only after the watch has been registered with the
        // adapter.
        adapter.watchPosition(builder.build())

        // Closing calls stopWatchPosition without any reference to this particular request. Both
        // of its callbacks are empty, so the outcome of stopping is never reported to the caller.
        return EventSubscription {
            adapter.stopWatchPosition(object : TSCallback {
                override fun onSuccess() {}

                override fun onFailure(error: String?) {}
            })
        }
    }

    /** Reset the odometer to zero. */
    suspend fun resetOdometer(): LocationEvent = setOdometer(0.0)

    /** Set the odometer to a specific value. */
    suspend fun setOdometer(value: Double): LocationEvent = suspendCancellableCoroutine { cont ->
        adapter.setOdometer(value, object : TSLocationCallback {
            // The adapter reports the new odometer value with a location event, which becomes the
            // return value. resetOdometer is simply this call with 0.0.
            override fun onLocation(location: com.dorbefen.locationmanager.event.LocationEvent) {
                cont.resume(LocationEvent(location))
            }

            override fun onError(error: Int?) {
                // As in getCurrentPosition, the error code only appears in the message text.
                cont.resumeWithException(RuntimeException("setOdometer error: $error"))
            }
        })
    }

    /** Get the plugin state. */
    fun getState(): State {
        // This is a synchronous snapshot taken at call time. It is not updated afterwards.
        val tsConfig = TSConfig.getInstance(context)
        // Every field except odometer is read from TSConfig; odometer comes from the adapter. The
        // raw trackingMode value is mapped through TrackingMode.fromValue, and didDeviceReboot is
        // computed by a method call rather than read from a property.
        return State(
            enabled = tsConfig.enabled,
            isMoving = tsConfig.isMoving,
            trackingMode = TrackingMode.fromValue(tsConfig.trackingMode),
            odometer = adapter.odometer,
            odometerError = tsConfig.odometerError,
            schedulerEnabled = tsConfig.schedulerEnabled,
            didDeviceReboot = tsConfig.didDeviceReboot(),
            isFirstBoot = tsConfig.isFirstBoot
        )
    }

    // ── Event Subscriptions ─────────────────────────────────────────────────

    /** Subscribe to location recordings. */
    fun onLocation(callback: (LocationEvent) -> Unit): EventSubscription {
        // onError is left empty, so location errors never reach the caller through this
        // subscription.
        val subscription = adapter.onLocation(
            object : TSLocationCallback {
                override fun onLocation(location: com.dorbefen.locationmanager.event.LocationEvent) {
                    callback(LocationEvent(location))
                }

                override fun onError(error: Int?) {}
            }
        )
        // Every adapter-backed listener ends like this: closing the EventSubscription closes the
        // subscription object the adapter returned.
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to location-filter events. */
    fun onLocationFilter(callback: (LocationFilterEvent) -> Unit): EventSubscription {
        // Each raw event is wrapped in its Kotlin counterpart before the callback runs.
        // Motion-change errors below are dropped in the same way as in onLocation.
        val subscription = adapter.onLocationFilter { e -> callback(LocationFilterEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to motion-change events. */
    fun onMotionChange(callback: (LocationEvent) -> Unit): EventSubscription {
        val subscription = adapter.onMotionChange(
            object : TSLocationCallback {
                override fun onLocation(location: com.dorbefen.locationmanager.event.LocationEvent) {
                    callback(LocationEvent(location))
                }

                override fun onError(error: Int?) {}
            }
        )
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to activity-change events. */
    fun onActivityChange(callback: (ActivityChangeEvent) -> Unit): EventSubscription {
        val subscription = adapter.onActivityChange { e -> callback(ActivityChangeEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to location-provider changes. */
    fun onProviderChange(callback: (ProviderChangeEvent) -> Unit): EventSubscription {
        // The adapter method is onLocationProviderChange, while the Kotlin event type is
        // ProviderChangeEvent.
        val subscription = adapter.onLocationProviderChange { e -> callback(ProviderChangeEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to geofence events. */
    fun onGeofence(callback: (GeofenceEvent) -> Unit): EventSubscription {
        val subscription = adapter.onGeofence { e -> callback(GeofenceEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to geofence-set change events. */
    fun onGeofencesChange(callback: (GeofencesChangeEvent) -> Unit): EventSubscription {
        val subscription = adapter.onGeofencesChange { e -> callback(GeofencesChangeEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to heartbeat events. */
    fun onHeartbeat(callback: (HeartbeatEvent) -> Unit): EventSubscription {
        val subscription = adapter.onHeartbeat { e -> callback(HeartbeatEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to HTTP response events. */
    fun onHttp(callback: (HttpEvent) -> Unit): EventSubscription {
        val subscription = adapter.onHttp { e -> callback(HttpEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to schedule events. */
    fun onSchedule(callback: (ScheduleEvent) -> Unit): EventSubscription {
        // Only the event's state is carried into the Kotlin ScheduleEvent; the rest of the raw
        // event is not passed on.
        val subscription = adapter.onSchedule { e -> callback(ScheduleEvent(e.state)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to power save mode changes. */
    fun onPowerSaveChange(callback: (PowerSaveChangeEvent) -> Unit): EventSubscription {
        // The adapter delivers a plain Boolean. It is first wrapped in the library's
        // PowerSaveModeChangeEvent and then in the Kotlin PowerSaveChangeEvent.
        val subscription = adapter.onPowerSaveChange { isPowerSave ->
            callback(PowerSaveChangeEvent(PowerSaveModeChangeEvent(isPowerSave)))
        }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to connectivity changes. */
    fun onConnectivityChange(callback: (ConnectivityChangeEvent) -> Unit): EventSubscription {
        val subscription = adapter.onConnectivityChange { e -> callback(ConnectivityChangeEvent(e)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to authorization events. */
    fun onAuthorization(callback: (AuthorizationEvent) -> Unit): EventSubscription {
        // Unlike the other listeners, this one registers with EventManager under the
        // "authorization" key rather than through the adapter.
        val eventManager = EventManager.getInstance(context)
        val listener = EventForwarder(0, callback)
        eventManager.addListener("authorization", listener)
        // Removal passes the same listener object and key that were used to register, so only this
        // subscription's listener is removed.
        return EventSubscription { eventManager.removeListener("authorization", listener) }
    }

    /** Subscribe to enabled/disabled events. */
    fun onEnabledChange(callback: (EnabledChangeEvent) -> Unit): EventSubscription {
        // The adapter passes a Boolean, which is wrapped in EnabledChangeEvent.
        val subscription = adapter.onEnabledChange { enabled -> callback(EnabledChangeEvent(enabled)) }
        return EventSubscription { subscription.close() }
    }

    /** Subscribe to notification action events. */
    fun onNotificationAction(callback: (String) -> Unit): EventSubscription {
        // The callback is handed to NotificationActionForwarder, and the returned subscription
        // closes the adapter registration in the same way as the other listeners.
        val subscription = adapter.onNotificationAction(NotificationActionForwarder(callback))
        return EventSubscription { subscription.close() }
    }

    /** Remove all event listeners. */
    fun removeListeners() = adapter.removeListeners()
}
