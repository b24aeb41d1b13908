package com.dorbefen.locationmanager.workers;

import static com.dorbefen.locationmanager.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import O0.G;
import O0.u_2;

import android.location.Location;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import workdata.JobData;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private final List<SingleLocationResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantLocation();
        TSEventBus.get().on("singleLocation", e -> results.add((SingleLocationResult) e));
    }

    @Test
    public void singleLocationJobEmitsTheDeviceFixOrNullThroughTheStaleFallback() {
        SingleLocationJob.enqueue(app(), 1, new JobData(Map.of("extra", "x")));
        TestSupport.idle();
        TestSupport.simulate(TestSupport.fix(45.5, -73.6, 10));

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).action);
        assertEquals(45.5, results.get(0).location.getLatitude(), 1e-9);
        assertEquals(Map.of("action", 1, "extra", "x"), results.get(0).inputData.values);
        assertTrue(G.getResult("single-location:1") instanceof u_2);

        // No fix within 1 s; the last known one is two minutes old, past the 60 s fallback age.
        Location stale = TestSupport.fix(45.6, -73.6, 10);
        stale.setTime(System.currentTimeMillis() - 120_000);
        TestSupport.simulate(stale);
        SingleLocationJob.enqueue(app(), 1, new JobData(Map.of("durationMs", 1_000L)));
        TestSupport.idleFor(1_500);
        assertEquals(2, results.size());
        assertNull(results.get(1).location);
    }

    @Test
    public void replacingUniqueWorkStopsTheOldWorker() {
        SingleLocationJob.enqueue(app(), 3, null);
        TestSupport.idle();
        SingleLocationJob first = (SingleLocationJob) G.getWorker("single-location:3");
        assertNotNull(first);

        SingleLocationJob.enqueue(app(), 3, null);
        assertTrue(first.isStopped());
        assertTrue(first.cts.getToken().isCancellationRequested());
        TestSupport.idle();
        assertNotSame(first, G.getWorker("single-location:3"));

        // Only the new worker still waits for the fix.
        TestSupport.simulate(TestSupport.fix(1, 2, 5));
        assertEquals(1, results.size());
        assertTrue(G.getResult("single-location:3") instanceof u_2);
        assertFalse(G.isRunning("single-location:3"));
    }

    @Test
    public void stationaryWatchdogReArmsAMissingStationaryGeofenceWhileStationary() {
        TSConfig config = TestSupport.config();
        config.setEnabled(true);
        config.setTrackingMode(1);
        config.setIsMoving(false);
        SlcLocationProvider provider = SlcLocationProvider.getInstance(app());
        Location best = TestSupport.fix(10, 20, 8);
        provider.bestLocation = best;

        StationaryWatchdogJob.enqueue(app());
        TestSupport.idle();
        assertSame(best, provider.stationaryMonitor.getCenter());
        assertTrue(G.getResult(StationaryWatchdogJob.UNIQUE_NAME) instanceof u_2);

        // Moving: the next run leaves the geofence alone.
        provider.stationaryMonitor.disarm();
        config.setIsMoving(true);
        TestSupport.idleFor(30 * 60_000);
        assertNull(provider.stationaryMonitor.getCenter());

        StationaryWatchdogJob.cancel(app());
        assertFalse(G.isRunning(StationaryWatchdogJob.UNIQUE_NAME));
    }
}
