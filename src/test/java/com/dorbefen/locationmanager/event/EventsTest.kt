/*
 * Checks how events reach BGGeo listeners. Events emitted through EventManager reach listeners
 * until the returned subscription is closed or removeListeners clears them. Events emitted while
 * FgsLaunchGate is closed are held back, then delivered in order once it reopens. Platform
 * broadcasts for providers, power save, connectivity and notification actions become typed events
 * after the adapter is ready. Every assertion comes after TestSupport.idle has run the pending
 * main-thread work.
 */
package com.dorbefen.locationmanager.event

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.PowerManager
import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.adapter.callback.TSCallback
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.service.FgsLaunchGate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app get() = TestSupport.app()

    @Before
    fun setUp() {
        TestSupport.reset()
        BGGeo.init(app)
    }

    /**
     * Readies the adapter with an empty callback and lets it finish; the tests that expect
     * platform broadcasts call this first.
     */
    private fun ready() {
        TestSupport.adapter().ready(object : TSCallback {
            override fun onSuccess() {}
            override fun onFailure(error: String?) {}
        })
        TestSupport.idle()
    }

    @Test
    fun subscriptionDeliversUntilClosedAndRemoveListenersStopsAll() {
        val schedules = mutableListOf<Map<String, Any>>()
        val enabled = mutableListOf<Boolean>()
        // Only the schedule listener's handle is kept, so closing it leaves the enabled-change
        // listener in place.
        val sub = BGGeo.instance.onSchedule { schedules.add(it.state) }
        BGGeo.instance.onEnabledChange { enabled.add(it.enabled) }
        val events = EventManager.getInstance(app)
        events.emit(BackgroundGeolocation.EVENT_SCHEDULE, ScheduleEvent(org.json.JSONObject("""{"enabled":true}""")))
        events.emit(BackgroundGeolocation.EVENT_ENABLEDCHANGE, true)
        TestSupport.idle()
        assertEquals(listOf(mapOf("enabled" to true)), schedules)
        assertEquals(listOf(true), enabled)

        // After close the schedule event is dropped, but the enabled change to false still
        // arrives, giving [true, false].
        sub.close()
        events.emit(BackgroundGeolocation.EVENT_SCHEDULE, ScheduleEvent(org.json.JSONObject()))
        events.emit(BackgroundGeolocation.EVENT_ENABLEDCHANGE, false)
        TestSupport.idle()
        assertEquals(1, schedules.size)
        assertEquals(listOf(true, false), enabled)

        // removeListeners drops the remaining listener, so the count stays at 2.
        BGGeo.instance.removeListeners()
        events.emit(BackgroundGeolocation.EVENT_ENABLEDCHANGE, true)
        TestSupport.idle()
        assertEquals(2, enabled.size)
    }

    @Test
    fun eventsHeldWhileTheLaunchGateIsClosedArriveInOrderAfter() {
        val received = mutableListOf<Boolean>()
        BGGeo.instance.onEnabledChange { received.add(it.enabled) }
        val events = EventManager.getInstance(app)
        // While the gate is closed, emitted events are held rather than delivered.
        FgsLaunchGate.setServiceLaunchGateClosedForTests(true)
        events.emit(BackgroundGeolocation.EVENT_ENABLEDCHANGE, true)
        events.emit(BackgroundGeolocation.EVENT_ENABLEDCHANGE, false)
        TestSupport.idle()
        assertEquals(emptyList<Boolean>(), received)
        // Reopening the gate releases both held events in the order they were emitted.
        FgsLaunchGate.setServiceLaunchGateClosedForTests(false)
        TestSupport.idle()
        assertEquals(listOf(true, false), received)
    }

    @Test
    fun platformBroadcastsBecomeEvents() {
        val providers = mutableListOf<Boolean>()
        val powerSave = mutableListOf<Boolean>()
        val connectivity = mutableListOf<Boolean>()
        val actions = mutableListOf<String>()
        BGGeo.instance.onProviderChange { providers.add(it.gps) }
        BGGeo.instance.onPowerSaveChange { powerSave.add(it.isPowerSaveMode) }
        BGGeo.instance.onConnectivityChange { connectivity.add(it.connected) }
        BGGeo.instance.onNotificationAction { actions.add(it) }
        ready()

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false) // broadcasts PROVIDERS_CHANGED

        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsPowerSaveMode(true)
        // The shadow only changes the reported mode, so the broadcast is sent by hand.
        app.sendBroadcast(Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected wifi network is made the active one, so the event reports connected as
        // false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        // Sets the package so the broadcast reaches this app; the extra's value, "pause", is what
        // the listener receives.
        app.sendBroadcast(Intent(ForegroundNotificationFactory.ACTION_NOTIFICATION_ACTION)
            .setPackage(app.packageName).putExtra(ForegroundNotificationFactory.EXTRA_ACTION, "pause"))
        TestSupport.idle()

        assertEquals(listOf(false), providers)
        assertEquals(listOf(true), powerSave)
        assertEquals(listOf(false), connectivity)
        assertEquals(listOf("pause"), actions)
    }

    @Test
    fun providerChangeStillArrivesAfterStop() {
        val providers = mutableListOf<Boolean>()
        BGGeo.instance.onProviderChange { providers.add(it.gps) }
        ready()
        // After stop, the provider change still reaches the listener.
        call { BGGeo.instance.stop() }
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        TestSupport.idle()
        assertEquals(listOf(false), providers)
    }
}
