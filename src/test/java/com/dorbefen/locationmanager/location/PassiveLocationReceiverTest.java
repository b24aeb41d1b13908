package com.dorbefen.locationmanager.location;

import static com.dorbefen.locationmanager.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dorbefen.locationmanager.location.filter.*;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PassiveLocationReceiverTest {
    /** The location filter (issue 7) is PENDING on this branch: one rejecting every fix stands in. */
    @Test
    public void recordsOnlyFixesTheProviderAcceptsWhileTrackingIsEnabled() throws Exception {
        reset();
        List<Object> recorded = new ArrayList<>();
        TSEventBus.get().on("locationUpdate", recorded::add);
        PassiveLocationProvider provider = PassiveLocationProvider.getInstance(app());
        provider.metricsEngine = new LocationMetricsEngine(null) {
            @Override
            public LocationMetrics computeFor(Location location, Location previous, double hint) {
                return new LocationMetrics();
            }
        };
        provider.filter = new LocationFilter(LocationFilter.Type.Tracking) {
            @Override
            public LocationFilterResult evaluate(LocationMetrics metrics) {
                return LocationFilterResult.reject("test", metrics);
            }
        };
        config().setEnabled(true);
        deliver(fix(1, 2, 10));
        assertTrue(recorded.isEmpty());

        provider.filter = null;
        deliver(fix(3, 4, 10));
        assertEquals(1, recorded.size());
        config().setEnabled(false);
        deliver(fix(5, 6, 10));
        assertEquals(1, recorded.size());
    }

    private static void deliver(Location fix) throws Exception {
        PassiveLocationProvider.getPendingIntent(app())
                .send(app(), 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        idle();
    }
}
