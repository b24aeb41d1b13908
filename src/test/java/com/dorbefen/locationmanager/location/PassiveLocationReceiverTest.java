/*
 * Tests that fixes sent to PassiveLocationProvider's PendingIntent reach the event bus as
 * locationUpdate only when they pass the configured tracking accuracy threshold, and only while
 * tracking is enabled.
 */
package com.dorbefen.locationmanager.location;

import static com.dorbefen.locationmanager.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PassiveLocationReceiverTest {
    @Test
    public void recordsOnlyFixesTheConfiguredFilterAcceptsWhileTrackingIsEnabled() throws Exception {
        reset();
        grantLocation();
        List<Object> recorded = new ArrayList<>();
        // Every locationUpdate event posted on the bus is collected here.
        TSEventBus.get().on("locationUpdate", recorded::add);
        Editor editor = config().edit();
        editor.set("geo.filter.trackingAccuracyThreshold", 50.0);
        editor.set("enabled", true);
        editor.commit();
        // The provider starts after the commit, so the threshold and enabled are already set.
        PassiveLocationProvider.getInstance(app()).start();

        // At 60 m this fix is coarser than the 50 m threshold.
        deliver(fix(1, 2, 60));
        assertTrue("less accurate than 50 m", recorded.isEmpty());
        deliver(fix(1, 2, 10));
        assertEquals(1, recorded.size());
        // Once tracking is disabled, even an accurate fix is not recorded.
        config().setEnabled(false);
        deliver(fix(1, 2, 10));
        assertEquals(1, recorded.size());
    }

    private static void deliver(Location fix) throws Exception {
        // The PendingIntent is sent with the fix under KEY_LOCATION_CHANGED, as LocationManager
        // delivers it, and idling then lets the receiver run.
        PassiveLocationProvider.getPendingIntent(app())
                .send(app(), 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        idle();
    }
}
