/*
 * Tests position fetches on BGGeo.instance. Each call starts with launch and is awaited with
 * result, while device fixes come through the Robolectric LocationManager shadow. The tests cover
 * the last known location, sampling that keeps the most accurate fix, early finish on desired
 * accuracy, timeouts with and without samples, reuse of a recent fix under maximumAge, and
 * watchPosition until it is closed.
 */
package com.dorbefen.locationmanager.location

import android.content.Context
import android.location.LocationManager
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.launch
import com.dorbefen.locationmanager.result
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.events.LocationEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PositionTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.grantLocation()
        BGGeo.init(TestSupport.app())
    }

    /**
     * Fails the test if the event or its coords are missing.
     */
    private fun lat(e: LocationEvent?) = e!!.coords!!.latitude

    /** Waits until a position fetch listens for the next device fix. */
    private fun listening() {
        val lm = TestSupport.app().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A fix simulated before a GPS listener is registered would not reach the fetch, so this
        // waits for one.
        TestSupport.await { shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
    }

    /** A second later, once a fetch listens, the device reports a fix at latitude [lat]. */
    private fun send(lat: Double, accuracy: Float) {
        // Each fix comes one second after the last, so samples get distinct times.
        TestSupport.idleFor(1000)
        listening()
        TestSupport.simulate(TestSupport.fix(lat, 0.0, accuracy))
    }

    @Test
    fun lastLocationIsTheNewestFix() {
        // Before any fix there is no last location, and the result is null.
        assertNull(result(launch { BGGeo.instance.getLastLocation() }))
        TestSupport.simulate(TestSupport.fix(1.0, 0.0, 10f))
        TestSupport.idleFor(1000)
        TestSupport.simulate(TestSupport.fix(2.0, 0.0, 10f))
        assertEquals(2.0, lat(result(launch { BGGeo.instance.getLastLocation() })), 0.0)
    }

    @Test
    fun currentPositionIsTheMostAccurateSample() {
        val events = mutableListOf<LocationEvent>()
        BGGeo.instance.onLocation { events.add(it) }
        val d = launch { BGGeo.instance.getCurrentPosition(samples = 3, persist = false, extras = mapOf("k" to "v")) }
        send(1.0, 50f)
        send(2.0, 5f)
        send(3.0, 20f)
        val best = result(d)
        // The answer is the 5 m sample at latitude 2, not the last sample sent.
        assertEquals(2.0, lat(best), 0.0)
        assertEquals(mapOf("k" to "v"), best.extras)
        // onLocation got the first two samples, each flagged isSample, and did not get the third.
        assertEquals(listOf(1.0, 2.0), events.map { assertEquals(true, it.isSample); lat(it) })

        // A sample within the desired accuracy ends the sampling early.
        val early = launch { BGGeo.instance.getCurrentPosition(samples = 5, desiredAccuracy = 10.0, persist = false) }
        // At 30 m the fix is coarser than the desired 10, so sampling goes on, and the 8 m fix
        // ends it after two of the five samples.
        send(4.0, 30f)
        send(5.0, 8f)
        assertEquals(5.0, lat(result(early)), 0.0)
    }

    @Test
    fun currentPositionTimesOut() {
        val none = launch { BGGeo.instance.getCurrentPosition(timeout = 1, persist = false) }
        TestSupport.idleFor(1000)
        TestSupport.await { none.isCompleted }
        // With no fix sent, the call fails, and its message carries LOCATION_ERROR_TIMEOUT.
        assertEquals("getCurrentPosition error: ${TSLocationManager.LOCATION_ERROR_TIMEOUT}",
                none.getCompletionExceptionOrNull()!!.message)

        // With some samples, the timeout answers with the best of them.
        val some = launch { BGGeo.instance.getCurrentPosition(timeout = 3, samples = 3, persist = false) }
        send(1.0, 10f)
        listening()
        TestSupport.idleFor(2000)
        // Only one of the three samples arrives before the 3 timeout runs out, and that sample is
        // the answer.
        assertEquals(1.0, lat(result(some)), 0.0)
    }

    @Test
    fun maximumAgeReusesARecentFix() {
        // A fix older than maximumAge is not reused: the answer is a fresh one.
        TestSupport.simulate(TestSupport.fix(1.0, 0.0, 10f).apply { time -= 10_000 })
        val fresh = launch { BGGeo.instance.getCurrentPosition(maximumAge = 5_000, samples = 1, persist = false) }
        send(2.0, 10f)
        assertEquals(2.0, lat(result(fresh)), 0.0)
        // No fix is sent here, so the answer is the fix at latitude 2 from the previous call,
        // still within maximumAge.
        assertEquals(2.0, lat(result(launch { BGGeo.instance.getCurrentPosition(maximumAge = 5_000, persist = false) })), 0.0)
    }

    @Test
    fun watchPositionDeliversEachFixUntilClosed() {
        val got = mutableListOf<Double>()
        val watch = BGGeo.instance.watchPosition(interval = 1000, persist = false, success = { got.add(lat(it)) }, failure = {})
        send(1.0, 10f)
        send(2.0, 10f)
        TestSupport.idle()
        assertEquals(listOf(1.0, 2.0), got)
        // After close, the fix at latitude 3 is not delivered.
        watch.close()
        TestSupport.idleFor(1000)
        TestSupport.simulate(TestSupport.fix(3.0, 0.0, 10f))
        TestSupport.idleFor(1000)
        assertEquals(listOf(1.0, 2.0), got)

        // A fix that does not come within the timeout is an error.
        val errors = mutableListOf<Int>()
        val silent = BGGeo.instance.watchPosition(timeout = 1, success = {}, failure = { errors.add(it) })
        TestSupport.idleFor(1500)
        silent.close()
        // With no fix within the timeout, failure got LOCATION_ERROR_TIMEOUT exactly once during
        // the 1500 ms.
        assertEquals(listOf(TSLocationManager.LOCATION_ERROR_TIMEOUT), errors)
    }
}
