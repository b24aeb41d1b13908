/*
 * Tests location filtering in two places: tracking rejections made by
 * SlcLocationProvider.evaluateLocation and reported as onLocationFilter events, and the Odometer
 * filter's handling of the leg that resumes from a stationary point. The Kotlin listener is called
 * from Java through BGGeo.Companion and returns Unit.INSTANCE.
 */
package com.dorbefen.locationmanager.location.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.kotlin.BGGeo;
import com.dorbefen.locationmanager.kotlin.events.LocationFilterEvent;
import com.dorbefen.locationmanager.location.SlcLocationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
    }

    @Test
    public void trackingRejectsPoorAccuracyAndImplausibleSpeedAndReportsThem() {
        Editor editor = TestSupport.config().edit();
        // set returns true when it accepts the key.
        assertTrue(editor.set("geo.filter.trackingAccuracyThreshold", 50.0));
        editor.commit();
        // The SDK is initialised after the commit, so the 50 m threshold is in force.
        BGGeo.Companion.init(TestSupport.app());
        List<LocationFilterEvent> events = new ArrayList<>();
        BGGeo.Companion.getInstance().onLocationFilter(e -> {
            events.add(e);
            return Unit.INSTANCE;
        });
        SlcLocationProvider slc = SlcLocationProvider.getInstance(TestSupport.app());
        slc.start();

        assertFalse(slc.evaluateLocation(TestSupport.fix(45.0, -73.0, 60)));
        assertTrue(slc.evaluateLocation(TestSupport.fix(45.0, -73.0, 10)));
        TestSupport.idleFor(10_000);
        // 0.1° of latitude is about 11 km, which in 10 s is about 1,100 m/s.
        assertFalse("11 km in 10 s", slc.evaluateLocation(TestSupport.fix(45.1, -73.0, 10)));
        TestSupport.idle();

        // The accepted fix raises no event, so only the two rejections are reported.
        assertEquals(2, events.size());
        assertEquals("accuracy", events.get(0).getReason());
        assertEquals(60, events.get(0).getAccuracy(), 0);
        assertEquals(50, events.get(0).getTrackingAccuracyThreshold(), 0);
        assertEquals("speed", events.get(1).getReason());
        // The speed event carries the rejected fix at latitude 45.1.
        assertEquals(45.1, events.get(1).getLocation().getCoords().getLatitude(), 1e-9);
    }

    @Test
    public void resumeLegFromTheStationaryPointCountsOnceWhenAccurate() {
        LocationFilter filter = new LocationFilter(LocationFilter.Type.Odometer);
        filter.configure(TestSupport.config());
        filter.setAccuracyThreshold(0);
        // These metrics stand for jitter: a raw move of 30 m with both accuracies at 20 m.
        LocationMetrics jitter = new LocationMetrics();
        jitter.raw = 30;
        jitter.accuracyCurrent = jitter.accuracyPrev = 20;

        filter.onResumeFromStationary(TestSupport.fix(45.0, -73.0, 50), TestSupport.fix(45.0, -73.0003, 20), 25);
        // The resume leg is 0.0003° of longitude at 45°, about 23.6 m. It is counted on the first
        // evaluate and gives 0 after that.
        assertEquals(23.6, filter.evaluate(jitter).selectedDelta, 0.1);
        assertEquals(0, filter.evaluate(jitter).selectedDelta, 0);
        // Only the first fix's accuracy changes, from 20 m to 30 m, against the 25 passed, and
        // this time the resume leg adds nothing.
        filter.onResumeFromStationary(TestSupport.fix(45.0, -73.0, 50), TestSupport.fix(45.0, -73.0003, 30), 25);
        assertEquals("first fix too coarse", 0, filter.evaluate(jitter).selectedDelta, 0);
    }
}
