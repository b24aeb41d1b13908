/*
 * Wraps the callback-based geofence calls of BackgroundGeolocation as suspend functions, each
 * suspending until its callback fires. Every call takes the adapter from getInstance with the
 * stored context and passes a callback that resumes with the result or, on failure, throws a
 * RuntimeException carrying the error text or a fixed fallback message. Geofence values are
 * unwrapped to tsGeofence going in and rewrapped as Geofence coming out. The context is the only
 * field kept between calls.
 */
package com.dorbefen.locationmanager.kotlin

import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback
import com.dorbefen.locationmanager.geofence.TSGeofence
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class GeofenceManager(private val context: Context) {
    /**
     * Not cached, so each call uses whatever getInstance returns at that moment.
     */
    private val adapter: BackgroundGeolocation
                get() = BackgroundGeolocation.getInstance(context)

    /**
     * No cancellation handler is registered, so cancelling the caller does not stop the adapter
     * request; a later resume on the cancelled continuation is ignored.
     */
    suspend fun add(geofence: Geofence): Unit = suspendCancellableCoroutine { continuation ->
        adapter.addGeofence(geofence.tsGeofence, object : TSCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }

            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "addGeofence failed"))
            }
        })
    }

    /**
     * The mapped list goes over as one request, so a single onFailure fails the whole call; an
     * empty list is still passed through.
     */
    suspend fun addAll(geofences: List<Geofence>): Unit = suspendCancellableCoroutine { continuation ->
        adapter.addGeofences(
            geofences.map { it.tsGeofence },
            object : TSCallback {
                override fun onSuccess() {
                    continuation.resume(Unit)
                }

                override fun onFailure(error: String?) {
                    continuation.resumeWithException(RuntimeException(error ?: "addGeofences failed"))
                }
            }
        )
    }

    suspend fun exists(identifier: String): Boolean = suspendCancellableCoroutine { continuation ->
        adapter.geofenceExists(identifier, object : TSGeofenceExistsCallback {
            // This callback has no failure method, so the only outcome is the reported Boolean and
            // no exception comes from here.
            override fun onResult(exists: Boolean) {
                continuation.resume(exists)
            }
        })
    }

    suspend fun get(identifier: String): Geofence = suspendCancellableCoroutine { continuation ->
        adapter.getGeofence(identifier, object : TSGetGeofenceCallback {
            override fun onSuccess(geofence: TSGeofence) {
                // Wraps the returned TSGeofence in a new Geofence, the reverse of the tsGeofence
                // unwrap in add.
                continuation.resume(Geofence(geofence))
            }

            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "getGeofence failed"))
            }
        })
    }

    suspend fun getAll(): List<Geofence> = suspendCancellableCoroutine { continuation ->
        adapter.getGeofences(object : TSGetGeofencesCallback {
            override fun onSuccess(geofences: MutableList<out TSGeofence>) {
                // Each element becomes a new Geofence, so an empty result maps to an empty list
                // rather than an error.
                continuation.resume(geofences.map { Geofence(it) })
            }

            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "getGeofences failed"))
            }
        })
    }

    suspend fun remove(identifier: String): Unit = suspendCancellableCoroutine { continuation ->
        adapter.removeGeofence(identifier, object : TSCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }

            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "removeGeofence failed"))
            }
        })
    }

    /**
     * The default null picks the overload below that takes no identifiers; an empty list takes the
     * identifier overload instead.
     */
    suspend fun removeAll(identifiers: List<String>? = null): Unit = suspendCancellableCoroutine { continuation ->
        val callback = object : TSCallback {
            override fun onSuccess() {
                continuation.resume(Unit)
            }

            override fun onFailure(error: String?) {
                continuation.resumeWithException(RuntimeException(error ?: "removeGeofences failed"))
            }
        }

        // Without identifiers, every geofence is removed
        if (identifiers != null) {
            adapter.removeGeofences(identifiers, callback)
        } else {
            adapter.removeGeofences(callback)
        }
    }
}
