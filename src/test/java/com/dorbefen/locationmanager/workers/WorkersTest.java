/*
 * Tests the WorkManager jobs against the stub work runtime. SingleLocationJob posts one
 * SingleLocationResult per run on the TSEventBus "singleLocation" channel. It runs as unique work
 * named "single-location:<action>", which a new enqueue replaces. StationaryWatchdogJob re-arms
 * the stationary geofence on each run while the device is stationary.
 */
package com.dorbefen.locationmanager.workers;

import static com.dorbefen.locationmanager.TestSupport.*;
import static org.junit.Assert.*;

import android.location.Location;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkManager;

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

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    /**
     * Holds the results in the order the bus delivered them.
     */
    private final List<SingleLocationResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
        grantLocation();
        TSEventBus.get().on("singleLocation", e -> results.add((SingleLocationResult) e));
    }

    @Test
    public void singleLocationJobEmitsTheDeviceFixOrNullThroughTheStaleFallback() {
        SingleLocationJob.enqueue(app(), 1, new Data(Map.of("extra", "x")));
        idle();
        simulate(fix(45.5, -73.6, 10));
        // The job takes the first location that arrives, and its input data gains "action" beside
        // the caller's keys, giving {action=1, extra=x}.
        assertEquals(1, results.get(0).action);
        assertEquals(45.5, results.get(0).location.getLatitude(), 0);
        assertEquals(Map.of("action", 1, "extra", "x"), results.get(0).inputData.values);

        // No fix in 1 s; the last known one is past the 60 s fallback age.
        Location stale = fix(45.6, -73.6, 10);
        stale.setTime(System.currentTimeMillis() - 120_000);
        simulate(stale);
        // durationMs caps the wait at 1 s, so idling 1.5 s ends the job on the stale fallback,
        // which yields a null location.
        SingleLocationJob.enqueue(app(), 1, new Data(Map.of("durationMs", 1_000L)));
        idleFor(1_500);
        assertNull(results.get(1).location);
    }

    @Test
    public void replacingUniqueWorkStopsTheOldWorker() {
        SingleLocationJob.enqueue(app(), 3, null);
        idle();
        SingleLocationJob first = (SingleLocationJob) WorkManager.getWorker("single-location:3");
        // Enqueueing the same action again stops the running worker, cancels its token and builds
        // a new worker.
        SingleLocationJob.enqueue(app(), 3, null);
        assertTrue(first.isStopped() && first.cts.getToken().isCancellationRequested());
        idle();
        assertNotSame(first, WorkManager.getWorker("single-location:3"));

        simulate(fix(1, 2, 5));
        // Only the replacement reports, so one location yields one result.
        assertEquals(1, results.size());
        assertTrue(WorkManager.getResult("single-location:3") instanceof Result.Success);
    }

    @Test
    public void stationaryWatchdogReArmsAMissingStationaryGeofence() {
        TSConfig config = config();
        config.setEnabled(true);
        config.setTrackingMode(1);
        config.setIsMoving(false);
        SlcLocationProvider provider = SlcLocationProvider.getInstance(app());
        // The best location becomes the stationary geofence center as the same object, not a copy.
        provider.bestLocation = fix(10, 20, 8);
        StationaryWatchdogJob.enqueue(app());
        idle();
        assertSame(provider.bestLocation, provider.stationaryMonitor.getCenter());

        // Moving leaves it alone; stationary re-arms it.
        provider.stationaryMonitor.disarm();
        config.setIsMoving(true);
        // Each 31-minute idle is expected to cover at least one watchdog run.
        idleFor(31 * 60_000);
        assertNull(provider.stationaryMonitor.getCenter());
        config.setIsMoving(false);
        idleFor(31 * 60_000);
        assertNotNull(provider.stationaryMonitor.getCenter());
        StationaryWatchdogJob.cancel(app());
        // cancel stops the unique periodic work by its name.
        assertFalse(WorkManager.isRunning(StationaryWatchdogJob.UNIQUE_NAME));
    }
}
