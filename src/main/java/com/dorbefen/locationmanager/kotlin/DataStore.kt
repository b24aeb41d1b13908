package com.dorbefen.locationmanager.kotlin

import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.adapter.callback.TSGetLocationsCallback
import com.dorbefen.locationmanager.adapter.callback.TSInsertLocationCallback
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback
import com.dorbefen.locationmanager.data.LocationModel
import com.dorbefen.locationmanager.data.LocationQuery
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

/**
 * Native-only access to the device's location database.
 *
 * ## Example
 *
 * ```kotlin
 * val store = DataStore(applicationContext)
 * store.insert(mapOf("lat" to 10.0, "lng" to 20.0))
 * val rows = store.all(limit = 10, page = 1)
 * store.sync()
 * ```
 *
 * @param context any [Context]
 */
class DataStore(
    private val context: Context
) {

    companion object {
        /**
         * Sort order for [all]. Ascending.
         */
        const val ORDER_ASC = 1

        /**
         * Sort order for [all]. Descending.
         */
        const val ORDER_DESC = -1
    }

    /**
     * Resolved on every call instead of kept in a field; always uses the context this store was
     * built with.
     */
    private fun adapter(): BackgroundGeolocation {
        return BackgroundGeolocation.getInstance(context)
    }

    /**
     * Returns recorded locations from the database.
     *
     * Calling with no arguments returns all records. [offset] takes precedence over
     * [page].
     *
     * @param limit maximum rows to return; `0` = no limit
     * @param offset skip this many rows (takes precedence over [page])
     * @param page page number (ignored if [offset] > 0)
     * @param order [ORDER_ASC] or [ORDER_DESC]; `0` leaves the order unset
     */
    suspend fun all(
        limit: Int = 0,
        offset: Int = 0,
        page: Int = 0,
        order: Int = 0
    ): List<Map<String, Any?>> = suspendCancellableCoroutine { cont ->
        val query = LocationQuery.create()
        // A limit of zero or below leaves the query's limit unset, so every row comes back.
        if (limit > 0) query.setLimit(limit)
        // Offset wins over page. With offset = 20 and page = 3, only setOffset runs and the page
        // is dropped.
        if (offset > 0) {
            query.setOffset(offset)
        } else if (page > 0) {
            query.setPage(page)
        }
        // Any nonzero value is passed through as is, not only ORDER_ASC or ORDER_DESC.
        if (order != 0) query.setOrder(order)

        adapter().getLocations(query, object : TSGetLocationsCallback {
            override fun onSuccess(records: List<LocationModel>) {
                val out = ArrayList<Map<String, Any?>>()
                records.forEach { model ->
                    val json = model.json as? JSONObject
                    // Records whose json is not a JSONObject are skipped, so the result can be
                    // shorter than records.
                    if (json != null) {
                        // LinkedHashMap keeps the keys in the order json.keys() yields them.
                        val map = LinkedHashMap<String, Any?>()
                        for (key in json.keys()) {
                            // Values are copied as JSONObject.get returns them: nested objects
                            // stay JSONObject or JSONArray, and a JSON null arrives as
                            // JSONObject.NULL rather than Kotlin null.
                            map[key] = json.get(key)
                        }
                        out.add(map)
                    }
                }
                cont.resume(out)
            }

            override fun onFailure(error: Int?) {
                // The adapter's error code may be null and is embedded in the message; the caller
                // sees it as a RuntimeException thrown from the suspend call.
                cont.resumeWithException(RuntimeException("getLocations error: $error"))
            }
        })
    }

    /**
     * Destroy a single recorded location by its [uuid].
     *
     * @param uuid the UUID of the location to delete
     */
    fun destroy(uuid: String) {
        // No callback is passed, so this returns without any signal of when or whether the row was
        // removed.
        adapter().destroyLocation(uuid)
    }

    /**
     * Destroy all recorded locations from the database.
     */
    fun destroyAll() {
        // Returns before the delete is confirmed; use destroyAllAsync to wait for the result.
        adapter().destroyLocations()
    }

    /**
     * Destroy all recorded locations, suspending until the operation completes.
     */
    suspend fun destroyAllAsync(): Unit = suspendCancellableCoroutine { cont ->
        adapter().destroyLocations(object : TSCallback {
            override fun onSuccess() {
                cont.resume(Unit)
            }

            override fun onFailure(error: String?) {
                // A null error falls back to a fixed message, so the exception always carries
                // text.
                cont.resumeWithException(RuntimeException(error ?: "destroyLocations failed"))
            }
        })
    }

    /**
     * Number of recorded locations in the database.
     */
    fun getCount(): Int {
        return adapter().getCount()
    }

    /**
     * Insert a location into the database.
     *
     * @param location the location fields to insert
     * @return the UUID of the inserted record
     */
    suspend fun insert(location: Map<String, Any?>): String = suspendCancellableCoroutine { cont ->
        adapter().insertLocation(JSONObject(location), object : TSInsertLocationCallback {
            override fun onSuccess(uuid: String) {
                cont.resume(uuid)
            }

            override fun onFailure(error: String?) {
                // A null error falls back to a fixed message, so the exception always carries
                // text.
                cont.resumeWithException(RuntimeException(error ?: "insertLocation failed"))
            }
        })
    }

    /**
     * Upload stored locations to the configured HTTP endpoint.
     *
     * @return the records reported by the sync (JSON objects).
     */
    suspend fun sync(): List<Map<String, Any?>> = suspendCancellableCoroutine { cont ->
        adapter().sync(object : TSSyncCallback {
            override fun onSuccess(records: List<LocationModel>) {
                // Same conversion as in all: non-JSONObject records are dropped and key order is
                // kept. Keep the two copies in step.
                val out = ArrayList<Map<String, Any?>>()
                records.forEach { model ->
                    val json = model.json as? JSONObject
                    if (json != null) {
                        val map = LinkedHashMap<String, Any?>()
                        for (key in json.keys()) {
                            map[key] = json.get(key)
                        }
                        out.add(map)
                    }
                }
                cont.resume(out)
            }

            override fun onFailure(error: String?) {
                cont.resumeWithException(RuntimeException(error ?: "sync failed"))
            }
        })
    }
}
