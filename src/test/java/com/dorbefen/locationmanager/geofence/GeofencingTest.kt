/*
 * Exercises geofences end to end on Robolectric. It covers adding, getting and removing through
 * BGGeo.instance.geofences, builder validation, circle and polygon transitions driven by simulated
 * fixes, persistence across a reset, and monitoring without location tracking. Each drive advances
 * the clock, injects a fix, runs any services that were started, and then waits on the geofence
 * manager's executor, so transitions are reported before the test asserts. actions collects
 * "identifier:action" strings in the order they arrive.
 */
package com.dorbefen.locationmanager.geofence

import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.Geofence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeofencingTest {
    private val actions = mutableListOf<String>()

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.grantLocation()
        BGGeo.init(TestSupport.app())
    }

    /**
     * A circle centred at 45, -73 with radius 200, notifying on entry, exit and dwell after a
     * loitering delay of 60000 ms; any extras are carried with it.
     */
    private fun circle(id: String, extras: Map<String, Any> = emptyMap()) = Geofence.Builder().setIdentifier(id)
        .setLatitude(45.0).setLongitude(-73.0).setRadius(200f).setExtras(extras)
        .setNotifyOnEntry(true).setNotifyOnExit(true).setNotifyOnDwell(true).setLoiteringDelay(60_000).build()

    /** A right triangle whose bounding circle also covers points beyond its hypotenuse. */
    private fun triangle(id: String) = Geofence.Builder().setIdentifier(id)
        .setVertices(listOf(listOf(45.0, -73.0), listOf(45.0, -72.99), listOf(45.01, -73.0)))
        .setNotifyOnEntry(true).setNotifyOnExit(true).build()

    /** Moves the device and lets the host run what the fix set off, until the geofence thread is idle. */
    private fun drive(lat: Double, lng: Double) {
        TestSupport.idleFor(2_000)
        TestSupport.simulate(TestSupport.fix(lat, lng, 5f))
        // Robolectric only records started services, so they are run by hand for the fix to be
        // processed.
        TestSupport.runStartedServices()
        settle()
    }

    private fun settle() {
        // Each round sleeps, waits for an empty task on the geofence executor, then runs the main
        // looper, so work can pass between the two threads more than once.
        repeat(3) {
            Thread.sleep(50)
            TSGeofenceManager.getInstance(TestSupport.app()).executor.submit {}.get()
            TestSupport.idle()
        }
    }

    private fun listen() = BGGeo.instance.onGeofence { actions.add(it.identifier + ":" + it.action) }

    @Test
    fun addGetExistsAndRemove() {
        val geofences = BGGeo.instance.geofences
        // Added as a, p, then b, and getAll later returns them in that same order.
        call { geofences.addAll(listOf(circle("a", mapOf("k" to "v")), triangle("p"))) }
        call { geofences.add(circle("b")) }
        assertTrue(call { geofences.exists("a") })
        assertEquals(mapOf("k" to "v"), call { geofences.get("a") }.extras)
        assertTrue(call { geofences.get("p") }.isPolygon)
        assertEquals(listOf("a", "p", "b"), call { geofences.getAll() }.map { it.identifier })
        try {
            // Getting a missing identifier fails with a message that names it.
            call { geofences.get("none") }
            fail("missing geofence")
        } catch (e: RuntimeException) {
            assertTrue(e.message!!.contains("none"))
        }
        call { geofences.remove("a") }
        assertFalse(call { geofences.exists("a") })
        // removeAll with a list removes only those identifiers; with no argument it removes every
        // geofence.
        call { geofences.removeAll(listOf("b")) }
        assertEquals(listOf("p"), call { geofences.getAll() }.map { it.identifier })
        call { geofences.removeAll() }
        assertTrue(call { geofences.getAll() }.isEmpty())
    }

    @Test
    fun invalidGeofenceIsRefused() {
        // Each builder lacks something or breaks one rule: no identifier, no radius, a latitude
        // above 90, no centre, or a polygon with only two vertices.
        val invalid = listOf(
            Geofence.Builder().setLatitude(45.0).setLongitude(-73.0).setRadius(100f),
            Geofence.Builder().setIdentifier("no-radius").setLatitude(45.0).setLongitude(-73.0),
            Geofence.Builder().setIdentifier("lat").setLatitude(91.0).setLongitude(-73.0).setRadius(100f),
            Geofence.Builder().setIdentifier("no-centre").setRadius(100f),
            Geofence.Builder().setIdentifier("two").setVertices(listOf(listOf(45.0, -73.0), listOf(45.0, -72.0))),
        )
        for (builder in invalid) {
            try {
                builder.build()
                fail("accepted an invalid geofence")
            } catch (expected: TSGeofence.Exception) {
            }
        }
    }

    @Test
    fun circleFiresEnterThenExitOnceEachAndDwellAfterLoitering() {
        val changes = mutableListOf<List<String>>()
        BGGeo.instance.onGeofencesChange { e -> changes.add(e.on.map { it.identifier }) }
        val locations = mutableListOf<String?>()
        BGGeo.instance.onGeofence { locations.add(it.location?.geofence?.action) }
        listen()
        call { BGGeo.instance.geofences.add(circle("c")) }
        call { BGGeo.instance.startGeofences() }
        // startGeofences reports the monitored set once, with c in it.
        assertEquals(listOf(listOf("c")), changes)
        // By the assertions below, 45.01 and 45.02 lie outside the circle and 45.0005 and 45.0006
        // inside it. The second inside fix must not repeat ENTER, and the last outside fix must
        // not repeat EXIT.
        drive(45.01, -73.0)
        drive(45.0005, -73.0)
        drive(45.0006, -73.0)
        drive(45.01, -73.0)
        drive(45.02, -73.0)
        assertEquals(listOf("c:ENTER", "c:EXIT"), actions)
        // The location attached to each geofence event carries the same action.
        assertEquals(listOf<String?>("ENTER", "EXIT"), locations)
        // Back at the centre this gives a new ENTER, and once the clock passes the 60000 ms
        // loitering delay, a DWELL.
        drive(45.0, -73.0)
        TestSupport.idleFor(61_000)
        TestSupport.runStartedServices()
        settle()
        assertEquals(listOf("c:ENTER", "c:EXIT", "c:ENTER", "c:DWELL"), actions)
        val stored = call { BGGeo.instance.geofences.get("c") }
        assertEquals(Geofence.EntryState.INSIDE, stored.entryState)
        // hits counts all four transitions, and the stored entry state is INSIDE after the dwell.
        assertEquals(4, stored.hits)
    }

    @Test
    fun polygonFiresOnlyInsideThePolygon() {
        listen()
        call { BGGeo.instance.geofences.add(triangle("p")) }
        call { BGGeo.instance.startGeofences() }
        drive(45.02, -73.0)
        drive(45.008, -72.992) // inside the bounding circle, beyond the hypotenuse
        assertTrue(actions.isEmpty())
        // 45.002, -72.998 lies inside the triangle, so ENTER fires only now; going back beyond the
        // hypotenuse then fires EXIT.
        drive(45.002, -72.998)
        drive(45.008, -72.992)
        drive(45.02, -73.0)
        assertEquals(listOf("p:ENTER", "p:EXIT"), actions)
    }

    @Test
    fun geofencesSurviveARestart() {
        call { BGGeo.instance.geofences.addAll(listOf(circle("a", mapOf("k" to 1)), triangle("p"))) }
        // Compared as JSON text, so every stored field, extras included, must survive the restart.
        val before = call { BGGeo.instance.geofences.getAll() }.map { it.toJson().toString() }
        // Resetting and initialising again rebuilds the geofences from storage.
        TestSupport.reset()
        BGGeo.init(TestSupport.app())
        assertEquals(before, call { BGGeo.instance.geofences.getAll() }.map { it.toJson().toString() })
    }

    @Test
    fun startGeofencesMonitorsWithoutTrackingLocations() {
        val enabled = mutableListOf<Boolean>()
        BGGeo.instance.onEnabledChange { enabled.add(it.enabled) }
        val tracked = mutableListOf<Any>()
        BGGeo.instance.onLocation { tracked.add(it) }
        listen()
        call { BGGeo.instance.geofences.add(circle("c")) }
        call { BGGeo.instance.startGeofences() }
        assertEquals(listOf(true), enabled)
        // Enabled, but not in location-tracking mode, so only geofences are monitored.
        assertTrue(TestSupport.config().enabled)
        assertFalse(TestSupport.config().isLocationTrackingMode)
        // Starting geofence monitoring starts no service.
        assertNull(shadowOf(TestSupport.app()).peekNextStartedService())
        drive(45.0, -73.0)
        assertEquals(listOf("c:ENTER"), actions)
        // The fix raised a geofence ENTER but no location event.
        assertTrue(tracked.isEmpty())
    }
}
