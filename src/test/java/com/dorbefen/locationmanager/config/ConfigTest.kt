/*
 * Exercises the configuration layer. It checks that BGGeo.ready applies a block and that the
 * result persists into a new TSConfig instance, and that isFirstRun resets to defaults. It also
 * checks how the editor coerces or refuses values by dotted flat name, and the ConfigSpec rules
 * themselves through ProbeState. ProbeState is indexed as group "probe", so SpecIndex validates
 * and coerces its fields as it does real groups: validate falls back to the field default on a bad
 * value, while coerce clamps numbers into range.
 */
package com.dorbefen.locationmanager.config

import com.dorbefen.locationmanager.TestSupport
import com.dorbefen.locationmanager.call
import com.dorbefen.locationmanager.config.meta.ConfigSpec
import com.dorbefen.locationmanager.config.meta.FieldIndex
import com.dorbefen.locationmanager.config.meta.SpecIndex
import com.dorbefen.locationmanager.config.meta.StateFactory
import com.dorbefen.locationmanager.kotlin.BGGeo
import com.dorbefen.locationmanager.kotlin.config.LogLevel
import com.dorbefen.locationmanager.kotlin.config.TrackingMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A state class exercising the spec rules config rests on. */
class ProbeState(
    @JvmField @ConfigSpec(hasDefaultString = true, defaultString = "a1", regex = "[a-z][0-9]") var code: String,
    @JvmField @ConfigSpec(hasDefaultInt = true, defaultInt = 2, oneOf = ["1", "2", "4"]) var mode: Int,
    @JvmField @ConfigSpec(hasDefaultDouble = true, defaultDouble = 5.0, minDouble = 0.0, maxDouble = 10.0) var level: Double,
    @JvmField @ConfigSpec(hasDefaultString = true, oneOf = ["low", "high"]) var tier: String,
    @JvmField @ConfigSpec(commaList = true) var tags: String?,
    @JvmField @ConfigSpec(deprecatedFor = "probe.mode") var old: Int,
    @JvmField @ConfigSpec(hasDefaultCollection = true) var seen: Set<String>
)

@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        BGGeo.init(TestSupport.app())
    }

    @Test
    fun readyConfiguresPersistsAndSurvivesRestart() {
        // A freshly reset app has never stored a config.
        assertTrue(BGGeo.instance.getState().isFirstBoot)
        call {
            BGGeo.instance.ready {
                it.geo.distanceFilter = 50f
                it.http.url = "http://127.0.0.1/locations"
                it.logger.logLevel = LogLevel.DEBUG
                it.trackingMode = TrackingMode.GEOFENCE
            }
        }
        val state = BGGeo.instance.getState()
        assertFalse(state.isFirstBoot)
        assertEquals(TrackingMode.GEOFENCE, state.trackingMode)
        // ready configures the app but does not start it, so enabled stays false.
        assertFalse(state.enabled)

        // Dropping the singleton makes the next getInstance load from storage, as happens after a
        // process restart.
        TSConfig.clearInstance()
        val restarted = TSConfig.getInstance(TestSupport.app())
        assertFalse(restarted.isFirstBoot())
        assertEquals(50f, restarted.geo().distanceFilter)
        assertEquals("http://127.0.0.1/locations", restarted.http().url)
        // The level is read from the running logger, which shows the stored level was applied and
        // not only saved.
        assertEquals(LogLevel.DEBUG, BGGeo.instance.logger.logLevel)
    }

    @Test
    fun laterReadyWithFirstRunStartsFromDefaults() {
        // Stores values that differ from the defaults first, so a later reset to defaults can be
        // seen.
        call { BGGeo.instance.ready { it.geo.distanceFilter = 50f; it.http.autoSyncThreshold = 7 } }
        TSConfig.clearInstance()
        // With isFirstRun the stored config is dropped: the block sees defaults, such as an empty
        // schedule, and only the block's own change is kept.
        call { BGGeo.instance.ready(isFirstRun = true) { it.http.autoSyncThreshold = 3; assertEquals(emptyList<String>(), it.app.schedule) } }
        val config = TSConfig.getInstance(TestSupport.app())
        // 10 is the default distance filter, so the 50 set earlier is gone.
        assertEquals(10f, config.geo().distanceFilter)
        assertEquals(3, config.http().autoSyncThreshold)
        // Without isFirstRun the block isn't applied and the stored config stays.
        call { BGGeo.instance.ready(isFirstRun = false) { it.http.autoSyncThreshold = 9 } }
        assertEquals(3, config.http().autoSyncThreshold)
    }

    @Test
    fun editorCoercesClampsAndRefuses() {
        val config = TSConfig.getInstance(TestSupport.app())
        // The values set here take effect when commit runs.
        val editor = config.edit()
        editor.set("geo.stationaryRadius", "40")       // string -> int
        editor.set("geo.desiredAccuracy", -5)          // below minLong -> default
        editor.set("logger.logLevel", 9)               // not oneOf -> default
        editor.set("http.autoSync", "no")              // text -> boolean
        editor.set("geo.triggerActivities", "in_vehicle, on_bicycle")  // stored as loading gives it
        assertFalse(editor.set("geo.nope", 1))         // unknown: refused, the rest commits
        editor.commit()
        // The spaces around the comma are trimmed, so "in_vehicle, on_bicycle" becomes
        // "in_vehicle,on_bicycle".
        assertEquals("in_vehicle,on_bicycle", config.geo().triggerActivities)
        assertEquals(40, config.geo().stationaryRadius)
        assertEquals(0, config.geo().desiredAccuracy)
        // 9 is not an allowed level, so the default, 3, is kept.
        assertEquals(3, config.logger().logLevel)
        assertFalse(config.http().autoSync)
        // Nested group: geo.filter is built by StateFactory and edited by flat name.
        config.edit().apply { set("geo.filter.maxImpliedSpeed", 30) }.commit()
        assertEquals(30.0, config.geo().filter.maxImpliedSpeed, 0.0)
    }

    @Test
    fun specRules() {
        // Registers ProbeState under group "probe" before the index is built, so its fields get
        // flat names such as probe.code.
        FieldIndex.ensureGroupIndexed("probe", ProbeState::class.java)
        val index = SpecIndex.build(FieldIndex.get())
        // Defaults come from the annotations: tags has none and is null, and seen, being a
        // collection, gets an empty set.
        val defaults = StateFactory.defaultsOf(ProbeState::class.java, "probe")
        assertEquals("a1", defaults.code)
        assertEquals(2, defaults.mode)
        assertEquals(5.0, defaults.level, 0.0)
        assertEquals(null, defaults.tags)
        assertEquals(emptySet<String>(), defaults.seen)                  // a Set field gets a set

        // "b7" matches [a-z][0-9] and is kept, while "B77" fails on both its capital letter and
        // its length, so "a1" is returned.
        assertEquals("b7", index.validate("probe.code", "b7").value)
        assertEquals("a1", index.validate("probe.code", "B77").value)   // regex mismatch -> default
        assertEquals(4, index.validate("probe.mode", "4").value)
        // 3 is not among 1, 2 and 4, so the default 2 comes back.
        assertEquals(2, index.validate("probe.mode", 3).value)          // not oneOf -> default
        // 11 is above maxDouble 10, and validate replaces it with the default 5.0 instead of
        // clamping it as coerce does below.
        assertEquals(5.0, index.validate("probe.level", 11).value)      // out of range -> default
        // A deprecated field is refused outright rather than given its default.
        assertFalse(index.validate("probe.old", 1).ok)                  // deprecated
        // The duplicate "a" collapses because the field is a Set.
        assertEquals(setOf("a", "b"), index.validate("probe.seen", listOf("a", "b", "a")).value)
        assertEquals("high", SpecIndex.coerce(meta("probe.tier"), " HIGH "))  // enum canonicalised
        // The number 1 is dropped and " y" is trimmed, so x, 1, " y" gives "x,y".
        assertEquals("x,y", SpecIndex.coerce(meta("probe.tags"), listOf("x", 1, " y")))
        assertEquals(10.0, SpecIndex.coerce(meta("probe.level"), 99))   // clamped, not defaulted
    }

    /**
     * Finds the field metadata for a flat name in the probe group; the !! fails the test if the
     * group was never indexed.
     */
    private fun meta(flat: String) = FieldIndex.get().byGroup["probe"]!!.first { it.flat == flat }
}
