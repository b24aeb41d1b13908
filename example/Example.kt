/*
 * Runs the location SDK through one scripted trip inside a Robolectric test, with a loopback HTTP
 * server receiving the uploaded records. Callbacks and started services run only when the test
 * thread yields, so every SDK call goes through await, which keeps calling host until the result
 * completes. Each simulated GPS position goes through fix, which advances the main looper, injects
 * the location and then calls host. The shared state is lat: fix moves it north, and the geofence
 * centre is derived from it.
 */
import android.Manifest
import android.app.Service
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.Geofence
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.net.InetSocketAddress
import java.time.Duration

/**
 * An app's part, run under Robolectric (the SDK's host here): configure, track a short simulated
 * drive, cross a geofence, ask for the current position, sync to a local endpoint and stop.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Latitude of the last simulated fix; only fix changes it, by metres / 111,000 degrees per
     * call.
     */
    private var lat = 45.5

    @Test
    fun drive() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        ShadowAlarmManager.setAutoSchedule(true)
        // Port 0 lets the system pick a free port, which is read back when the URL is set inside
        // ready.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Expects a JSON body holding a "location" array; status 200 with length -1 answers with
        // no body.
        server.createContext("/locations") { exchange ->
            val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
            println("server: received ${body.getJSONArray("location").length()} records")
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()

        BGGeo.init(app)
        val bg = BGGeo.instance
        bg.onEnabledChange { println("enabledchange: ${it.enabled}") }
        bg.onMotionChange { println("motionchange: isMoving=${it.isMoving} ${it.coords?.latitude},${it.coords?.longitude}") }
        bg.onLocation { println("location: ${it.coords?.latitude},${it.coords?.longitude} odometer=${"%.1f".format(it.odometer)}") }
        bg.onGeofence { println("geofence: ${it.identifier} ${it.action}") }
        bg.onHttp { println("http: ${it.status}") }

        // autoSync off keeps records stored until the explicit store.sync below; heartbeatInterval
        // 0 keeps the engine from scheduling heartbeats, since it schedules them only for a
        // positive interval.
        await {
            bg.ready {
                it.http.url = "http://127.0.0.1:${server.address.port}/locations"
                it.http.autoSync = false
                it.app.heartbeatInterval = 0
            }
        }
        println("ready")
        await { bg.start() }
        fix(0.0)                              // the start-up motionchange
        bg.changePace(true)
        fix(0.0)
        // The centre is 0.009 degrees, about 999 m, north of the current latitude. With 200 m
        // steps only the fifth fix, at 1000 m, lies inside the 150 m radius, and the sixth is
        // outside again.
        await { bg.geofences.add(Geofence.Builder().setIdentifier("Depot").setLatitude(lat + 0.009)
            .setLongitude(-73.6).setRadius(150f).setNotifyOnEntry(true).setNotifyOnExit(true).build()) }
        repeat(10) { fix(200.0) }             // a 2 km drive north, through the depot
        // Started without await so the request is already waiting when the next fix arrives;
        // Unconfined runs the block on this thread up to its first suspension.
        val request = CoroutineScope(Dispatchers.Unconfined).async { bg.getCurrentPosition(timeout = 30, samples = 1) }
        fix(0.0)
        val position = await { request.await() }
        println("current position: ${position.coords?.latitude},${position.coords?.longitude}")
        val synced = await { bg.store.sync() }
        println("sync: ${synced.size} records")
        await { bg.stop() }
        server.stop(0)
    }

    /** A GPS fix [metres] north of the last, then lets the host run what it set off. */
    private fun fix(metres: Double) {
        // Advancing the main looper by 11 s runs work posted with delays up to then, before the
        // new position is injected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        lat += metres / 111_000.0
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = -73.6; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        host()
    }

    /** The host's part: delivers posted work and runs the services the SDK started. */
    private fun host() {
        // Three rounds let work set off by one step, such as a service start posted from a
        // callback, also run; the 50 ms sleep gives thread-pool tasks time to post back.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                // Robolectric records startService calls instead of running them; each one is
                // taken from the queue and run here through create and onStartCommand with flags 0
                // and start id 1.
                val intent = shadowOf(app).nextStartedService ?: break
                val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
                Robolectric.buildService(cls, intent).create().startCommand(0, 1)
            }
            Thread.sleep(50)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> await(block: suspend () -> T): T {
        // Unconfined starts the block at once on the test thread, which is also the main looper's
        // thread, so whatever it waits for happens only inside host.
        val result = CoroutineScope(Dispatchers.Unconfined).async { block() }
        // The deadline is wall-clock time, not the looper's clock; getCompleted rethrows if the
        // block failed.
        val deadline = System.currentTimeMillis() + 15_000
        while (!result.isCompleted) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            host()
        }
        return result.getCompleted()
    }
}
