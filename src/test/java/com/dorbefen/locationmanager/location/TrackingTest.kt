/*
 * Tests tracking end to end through BGGeo and SlcLocationProvider. drive moves the simulated
 * device north and feeds a fix, and AlarmManager alarms fire on their own as the clock advances.
 * Listeners record each location's event_ and each motion change. The tests cover start and stop,
 * the geofences armed by changePace, geo settings edited while running, the stop timeout,
 * verification of a stationary exit, activity recognition results and the heartbeat.
 */
package com.dorbefen.locationmanager.location

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.location.Location
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.common.LocationStore
import com.dorbefen.locationmanager.geofence.StationaryExitVerifier
import com.dorbefen.locationmanager.geofence.TSGeofenceManager
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.motion.MotionActivityReceiver
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.LocationRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    /**
     * These are getters, so each use fetches the current instance.
     */
    private val app get() = TestSupport.app()
    private val provider get() = SlcLocationProvider.getInstance(app)
    private val config get() = TestSupport.config()
    /**
     * An entry is null for a plain tracking location and "motionchange" for a fix that settles a
     * motion change.
     */
    private val locations = mutableListOf<String?>()
    private val motion = mutableListOf<Boolean>()
    private var lat = 45.0

    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.grantLocation()
        // Alarms fire as soon as the Robolectric clock reaches them, which the stop timeout and
        // heartbeat tests need.
        ShadowAlarmManager.setAutoSchedule(true)
        BGGeo.init(app)
        // The heartbeat is turned off here, and the heartbeat test turns it on itself.
        call { BGGeo.instance.ready { it.app.heartbeatInterval = 0 } }
        BGGeo.instance.onLocation { locations.add(it.event_) }
        BGGeo.instance.onMotionChange { motion.add(it.isMoving) }
    }

    /** A device fix some metres north of the last, after the provider's fastest interval. */
    private fun drive(metres: Double = 300.0, accuracy: Float = 10f): Location {
        TestSupport.idleFor(11_000)
        // About 111,000 m per degree of latitude, so the default 300 m is about 0.0027°.
        lat += metres / 111_000.0
        val fix = TestSupport.fix(lat, -73.0, accuracy)
        TestSupport.simulate(fix)
        return fix
    }

    private fun startTracking() {
        call { BGGeo.instance.start() }
        drive(0.0)                       // the start-up motionchange takes this fix
        TestSupport.idle()
    }

    /**
     * Counts the locations written to LocationStore.
     */
    private fun stored() = LocationStore.getInstance(app).count()

    @Test
    fun startRecordsDeviceFixesAndStopEndsIt() {
        startTracking()
        assertTrue(config.enabled)
        // Tracking starts stationary and reports it with a single motionchange of false.
        assertEquals(listOf(false), motion)                       // resumed stationary with a motionchange
        assertNotNull(provider.stationaryMonitor.center)
        BGGeo.instance.changePace(true)
        drive(0.0)
        assertEquals(listOf(false, true), motion)
        drive(); drive()
        // Each fix that settles a motion change also reaches the provider's updates as a tracking location.
        assertEquals(listOf(null, "motionchange", null, "motionchange", null, null), locations)
        // The count is polled until all six location events have been stored.
        TestSupport.await { stored() == 6 }

        call { BGGeo.instance.stop() }
        assertFalse(config.enabled)
        // Stop turns tracking off in config and stops the provider, so a later drive adds no
        // location.
        assertFalse(provider.isRunning)
        drive()
        assertEquals(6, locations.size)
    }

    @Test
    fun changePaceArmsTheMovingOrTheStationaryGeofence() {
        startTracking()
        BGGeo.instance.changePace(true)
        val fix = drive(0.0)
        assertTrue(config.isMoving)
        // The moving geofence is centred on the fix that settled the change, and the stationary
        // centre is cleared.
        assertEquals(fix.latitude, provider.movingGeofenceCenter.latitude, 0.0)
        assertNull(provider.stationaryMonitor.center)

        BGGeo.instance.changePace(false)
        drive(0.0)
        assertFalse(config.isMoving)
        assertNotNull(provider.stationaryMonitor.center)
        assertNull(provider.movingGeofenceCenter)
        assertEquals(listOf(false, true, false), motion)
    }

    @Test
    fun geoSettingsEditedWhileTrackingReachTheRunningRequests() {
        startTracking()
        // The Kotlin config edit reaches the running provider: the distance filter becomes 800,
        // and a desiredAccuracy of 1000 becomes PRIORITY_LOW_POWER.
        BGGeo.instance.config.edit { geo.distanceFilter = 800f; geo.desiredAccuracy = 1000 }
        assertEquals(800f, provider.distanceFilter)
        assertEquals(LocationRequest.PRIORITY_LOW_POWER, provider.priority)
    }

    @Test
    fun stopTimeoutTurnsAStillDeviceStationary() {
        startTracking()
        BGGeo.instance.changePace(true)
        drive(0.0)
        drive(20.0)                                 // still: inside the stationary radius of the anchor
        TestSupport.idleFor(20 * 60_000L)           // the stationary check one-shot fires
        drive(0.0)                                  // the single-location job's fix
        // After the stop timeout the device is stationary again, with a new stationary centre.
        assertFalse(config.isMoving)
        assertEquals(false, motion.last())
        assertNotNull(provider.stationaryMonitor.center)
    }

    @Test
    fun verifiedStationaryExitResumesMovingAndASpuriousOneReRegisters() {
        startTracking()
        val anchor = provider.stationaryMonitor.center!!
        val manager = TSGeofenceManager.getInstance(app)
        // The verifier's clock is pinned at 10 × 60,000 ms.
        StationaryExitVerifier.clock = StationaryExitVerifier.Clock { 10 * 60_000L }

        // A probe still inside the region keeps the device stationary at its anchor.
        StationaryExitVerifier.verifyExit(app, manager, anchor, TestSupport.fix(anchor.latitude, -73.0, 5f))
        // The probe is inside the region, so the anchor stays the same one.
        assertEquals(anchor, provider.stationaryMonitor.center)
        assertFalse(config.isMoving)

        // Leaving the region: the device's geofence fires EXIT, the verifier probes a fresh fix.
        drive(1_000.0)
        TestSupport.idle()
        drive(0.0)                                  // the probe's fix
        drive(0.0)                                  // the resumed motion's fix
        assertTrue(config.isMoving)
        assertEquals(true, motion.last())
    }

    @Test
    fun activityResultsFireActivityChangeAndStartMotion() {
        val activities = mutableListOf<String>()
        BGGeo.instance.onActivityChange { activities.add(it.activity) }
        startTracking()
        fun deliver(type: Int, confidence: Int) {
            val intent = Intent(app, MotionActivityReceiver::class.java)
            // The result is written into an explicit intent for MotionActivityReceiver and
            // broadcast, and idling then runs the receiver.
            ActivityRecognitionResult(listOf(DetectedActivity(type, confidence)), 0, 0).writeTo(intent)
            app.sendBroadcast(intent)
            TestSupport.idle()
        }
        deliver(DetectedActivity.STILL, 100)
        deliver(DetectedActivity.IN_VEHICLE, 90)
        drive(0.0)
        // Each result fires activitychange, and in_vehicle at 90 starts motion, settled by the
        // next fix.
        assertEquals(listOf("still", "in_vehicle"), activities)
        assertTrue(config.isMoving)
        assertEquals(true, motion.last())
    }

    @Test
    fun heartbeatFiresEachIntervalOnlyWhileEnabled() {
        var beats = 0
        BGGeo.instance.onHeartbeat { beats++ }
        BGGeo.instance.config.edit { app.heartbeatInterval = 60 }
        TestSupport.idleFor(180_000)
        // Tracking is not enabled yet, so 180 s pass without a heartbeat.
        assertEquals(0, beats)
        startTracking()
        TestSupport.idleFor(120_000)
        // 120 s at a 60 s interval gives 2 heartbeats.
        assertEquals(2, beats)
        BGGeo.instance.config.edit { app.heartbeatInterval = 30 }     // applies at once
        TestSupport.idleFor(60_000)
        // At the new 30 s interval, 60 s gives 2 more, for 4 in total.
        assertEquals(4, beats)
        call { BGGeo.instance.stop() }
        TestSupport.idleFor(180_000)
        // After stop, no further heartbeats fire.
        assertEquals(4, beats)
    }
}
