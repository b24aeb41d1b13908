/*
 * Tests how Odometer adds up distance and its error estimate from fixes fed the way the tracking
 * path feeds them. LocationMetricsEngine.computeFor measures each fix against the odometer's last
 * kept location, and Odometer.evaluate then accepts or rejects it. Odometer is a singleton:
 * clearInstance followed by start acts as a restart and shows what the odometer reloads from its
 * prefs. Each fix moves the clock 10 s forward, so the speeds between fixes stay ordinary.
 */
package com.dorbefen.locationmanager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OdometerTest {
    private Odometer odometer;
    private LocationMetricsEngine engine;

    @Before
    public void setUp() {
        TestSupport.reset();
        start();
    }

    /** What SDK start does: configure the odometer; the engine as the tracking path builds it. */
    private void start() {
        odometer = Odometer.getInstance(TestSupport.app());
        // The odometer is configured from the current config before any fix is evaluated.
        odometer.configure(TestSupport.config());
        engine = new LocationMetricsEngine(TestSupport.config().geo().filter);
    }

    /** A recorded location 10 s after the previous one, fed to the odometer as the tracking path does. */
    private LocationFilterResult record(Location location) {
        // Metrics are taken against getLastLocation, so each recorded fix is measured from the fix
        // the odometer kept last.
        return odometer.evaluate(location, 100, engine.computeFor(location, odometer.getLastLocation(), 0));
    }

    private static Location fix(double lat, float accuracy) {
        // The clock advances 10 s before each fix, and every fix lies on longitude -73.
        TestSupport.idleFor(10_000);
        return TestSupport.fix(lat, -73.0, accuracy);
    }

    @Test
    public void driveAccumulatesDistanceAndTheErrorAsRootOfSummedSquares() throws Exception {
        Location a = fix(45.0, 3), b = fix(45.001, 3), c = fix(45.002, 4);
        record(a);
        record(b);
        LocationFilterResult far = record(fix(45.003, 150));
        // A 150 m accuracy is rejected with the reason "accuracy", and the next fix is measured
        // from b.
        assertEquals(LocationFilterResult.Decision.REJECTED, far.decision);
        assertEquals("accuracy", far.reason);
        record(c);
        // The rejected fix adds nothing, so the distance is a→b plus b→c.
        double driven = a.distanceTo(b) + b.distanceTo(c);
        assertEquals(driven, odometer.getOdometer(), 0.01);
        // The legs contribute 3 m and 4 m, and √(3² + 4²) = 5.
        assertEquals(5.0, odometer.getOdometerError(), 1e-6);
        LocationEvent event = LocationEvent.buildWithTSLocation(
                new TSLocation(TestSupport.app(), TSLocation.TYPE_TRACKING, c));
        // A LocationEvent built from a tracking TSLocation carries the odometer's current values.
        assertEquals(odometer.getOdometer(), event.getOdometer(), 0);
        assertEquals(5.0, event.getOdometerError(), 1e-6);

        // After the restart the distance, the error and the last location are all reloaded, since
        // d is measured from c.
        Odometer.clearInstance();
        start();
        Location d = fix(45.003, 12);
        record(d);
        assertEquals(driven + c.distanceTo(d), odometer.getOdometer(), 0.01);
        // The c→d leg adds 12 m, the accuracy of d, to the error: √(5² + 12²) = 13.
        assertEquals(13.0, odometer.getOdometerError(), 1e-4);
    }

    @Test
    public void filterSettingsCommittedAfterTheSdkIsBuiltApplyAtOnce() {
        // The adapter is built first, so the threshold is committed after the SDK exists and must
        // still take effect without a restart.
        TestSupport.adapter();
        Editor editor = TestSupport.config().edit();
        editor.set("geo.filter.odometerAccuracyThreshold", 50);
        editor.commit();
        record(fix(45.0, 10));
        // A fix at 80 m is over the 50 m threshold and is rejected, and a single accepted fix adds
        // no distance.
        assertEquals(LocationFilterResult.Decision.REJECTED, record(fix(45.002, 80)).decision);
        assertEquals(0, odometer.getOdometer(), 0);
    }

    @Test
    public void jitterInsideTheAccuracyCirclesAddsNoDistance() {
        Location a = fix(45.0, 20);
        record(a);
        // A move of 0.0002° of latitude, about 22 m, falls inside both 20 m circles: it is
        // accepted but adds 0.
        LocationFilterResult jitter = record(fix(45.0002, 20));
        assertEquals(LocationFilterResult.Decision.ACCEPTED, jitter.decision);
        assertEquals(0, odometer.getOdometer(), 0);
        Location c = fix(45.001, 20);
        record(c);
        // The jitter fix does not become the new start point, so c is measured from a.
        assertEquals("measured from the fix before the jitter", a.distanceTo(c), odometer.getOdometer(), 0.01);
    }

    @Test
    public void setOdometerSetsTheValueWhichSurvivesARestart() {
        record(fix(45.0, 5));
        record(fix(45.001, 5));
        TestSupport.adapter().setOdometer(1234.5, new TSLocationCallback() {
            @Override public void onLocation(LocationEvent location) {}
            @Override public void onError(Integer error) {}
        });
        // The value is stored as the int bits of a float under ODOMETER_KEY, and the test waits
        // until that write is visible.
        TestSupport.await(() -> odometer.prefs.getInt(Odometer.ODOMETER_KEY, 0) == Float.floatToIntBits(1234.5f));
        Odometer.clearInstance();
        start();
        assertEquals(1234.5, odometer.getOdometer(), 0);
        assertEquals(0, odometer.getOdometerError(), 0);
        // After setOdometer and a restart, the error is back to 0 and no last location is held.
        assertNull("the next fix starts a new leg", odometer.getLastLocation());
        record(fix(45.0, 5));
        record(fix(45.001, 5));
        // A step of 0.001° of latitude is about 111.2 m, and it is added to the value that was
        // set.
        assertEquals(1234.5 + 111.2, odometer.getOdometer(), 0.1);
    }
}
