/*
 * Runs a real JDK HttpServer on a loopback port and checks how the store syncs to it. It covers a
 * batch POST carrying params and headers, rows removed only after a success, auto-sync once the
 * threshold count is stored, and token refresh after a 401. Each exchange is recorded in requests
 * and answered by the current respond function, which a test replaces to script the server.
 * readyWithToken sets up an authorization token through ready and returns the list of
 * authorization events.
 */
package com.dorbefen.locationmanager.http

import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.config.TSConfig
import com.dorbefen.locationmanager.data.DataStore
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.TransistorToken
import com.dorbefen.locationmanager.kotlin.events.AuthorizationEvent
import com.dorbefen.locationmanager.kotlin.events.HttpEvent
import com.dorbefen.locationmanager.location.TSLocation
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    class Request(val path: String, val headers: Headers, val body: String)

    private val requests = CopyOnWriteArrayList<Request>()
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it.
     */
    @Volatile private var respond: (Request) -> Pair<Int, String> = { 200 to "ok" }
    private lateinit var server: HttpServer
    private val url get() = "http://127.0.0.1:${server.address.port}"
    private val store get() = BGGeo.instance.store

    @Before
    fun setUp() {
        TestSupport.reset()
        BGGeo.init(TestSupport.app())
        // Port 0 lets the system pick a free port, which url then reads back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Handles every path, and reads the request body in full before answering.
        server.createContext("/") { exchange ->
            val request = Request(exchange.requestURI.path, exchange.requestHeaders,
                exchange.requestBody.readBytes().decodeToString())
            requests.add(request)
            val (status, text) = respond(request)
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            // The content length is the byte count, and closing the body completes the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun insert(vararg uuids: String) = uuids.forEach { call { store.insert(mapOf("uuid" to it)) } }

    /**
     * Returns the failure's message, or null when the sync succeeded.
     */
    private fun syncError() = runCatching { call { store.sync() } }.exceptionOrNull()?.message

    private fun readyWithToken(): MutableList<AuthorizationEvent> {
        // By the refresh test, "old" is sent as the bearer token, and "r1" is the refresh token
        // posted to /refresh.
        call {
            BGGeo.instance.ready(transistorAuthorizationToken =
                TransistorToken("$url/locations", "old", "r1", "$url/refresh", 10L)) {}
        }
        val events = CopyOnWriteArrayList<AuthorizationEvent>()
        BGGeo.instance.onAuthorization { events.add(it) }
        return events
    }

    @Test
    fun syncPostsRowsAndRemovesThemOnlyWhenAccepted() {
        BGGeo.instance.config.edit {
            http.url = "$url/locations"
            http.params = mapOf("device" to "d1")
            http.headers = mapOf("X-Key" to "k1")
        }
        val events = CopyOnWriteArrayList<HttpEvent>()
        BGGeo.instance.onHttp { events.add(it) }
        insert("a", "b")

        respond = { 500 to "down" }
        // A 500 fails the sync and leaves both rows stored.
        assertEquals("HTTP 500", syncError())
        assertEquals(2, store.getCount())

        respond = { 200 to "saved" }
        // Once the server accepts, the synced rows are returned in insertion order and deleted
        // from the store.
        assertEquals(listOf("a", "b"), call { store.sync() }.map { it["uuid"] })
        assertEquals(0, store.getCount())
        val request = requests.last()
        assertEquals("/locations", request.path)
        assertEquals("application/json", request.headers.getFirst("Content-Type"))
        assertEquals("k1", request.headers.getFirst("X-Key"))
        // The params sit at the top level of the JSON body, next to the location array.
        val body = JSONObject(request.body)
        assertEquals("d1", body.getString("device"))
        assertEquals("b", body.getJSONArray("location").getJSONObject(1).getString("uuid"))
        // Every attempt raises an http event, the failed one included.
        assertEquals(listOf(500 to "down", 200 to "saved"), events.map { it.status to it.responseText })
        assertEquals(listOf(false, true), events.map { it.success })

        // With nothing left to send no request is made, so the total stays at two.
        assertEquals(0, call { store.sync() }.size)
        assertEquals(2, requests.size)
    }

    @Test
    fun autoSyncPostsOnceTheThresholdIsReached() {
        BGGeo.instance.config.edit { http.url = url; http.autoSyncThreshold = 3 }
        val data = DataStore.getInstance(TestSupport.app())
        // Each persist waits for its row to land, or for the sync if it has already fired.
        repeat(3) { n ->
            data.tryPersist(TSLocation(TestSupport.app(), TSLocation.TYPE_TRACKING, TestSupport.fix(1.0, 2.0, 5f)), false)
            TestSupport.await { store.getCount() == n + 1 || requests.isNotEmpty() }
        }
        // The third row triggers a single POST carrying all three rows, and the store then
        // empties.
        TestSupport.await { store.getCount() == 0 }
        assertEquals(1, requests.size)
        assertEquals(3, JSONObject(requests[0].body).getJSONArray("location").length())
    }

    @Test
    fun unauthorizedRefreshesTheTokenAndRetries() {
        // Only a request bearing the refreshed token succeeds; everything else gets 401 until
        // /refresh has been called.
        respond = {
            when {
                it.path == "/refresh" -> 200 to """{"access_token":"new","refresh_token":"r2","expires":99}"""
                it.headers.getFirst("Authorization") == "Bearer new" -> 200 to "ok"
                else -> 401 to "expired"
            }
        }
        val events = readyWithToken()
        insert("a")
        assertEquals(1, call { store.sync() }.size)
        // The sequence is the first attempt with the old token, then the refresh call with no
        // Authorization header, then the retry with the new token.
        assertEquals(listOf("Bearer old", null, "Bearer new"), requests.map { it.headers.getFirst("Authorization") })
        assertEquals("refresh_token=r1", requests[1].body)
        assertTrue(events.single().success)
        assertEquals("new", events.single().response?.getString("access_token"))
        val auth = TSConfig.getInstance(TestSupport.app()).authorization()
        // The new access token, refresh token and expiry are written back to the stored
        // authorization config.
        assertEquals(listOf("new", "r2", 99L), listOf(auth.accessToken, auth.refreshToken, auth.expires))
    }

    @Test
    fun failedRefreshFailsTheSync() {
        // The refresh is rejected with 400, so no retry follows.
        respond = { if (it.path == "/refresh") 400 to "bad" else 401 to "expired" }
        val events = readyWithToken()
        insert("a")
        assertEquals("HTTP 401", syncError())
        assertFalse(events.single().success)
        assertEquals("HTTP 400", events.single().error)
        // There are two requests, the 401 sync and the failed refresh, and the row remains stored.
        assertEquals(2, requests.size)
        assertEquals(1, store.getCount())
    }
}
