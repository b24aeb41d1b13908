package com.dorbefen.locationmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.util.TSEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FgsLaunchGateTest {
    private final List<Object> delivered = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Launch requests count only while tracking is enabled; the third test turns this off to
        // drop a queued launch.
        TestSupport.config().setEnabled(true);
        EventManager.getInstance(TestSupport.app()).addListener("probe", delivered::add);
    }

    private void launch(String service) {
        // The explicit component lets the broadcast reach the receiver with no intent filter, and
        // the path segment names the service.
        TestSupport.app().sendBroadcast(new Intent(TestSupport.app(), FgsLaunchGate.class)
                .setData(Uri.parse("tslocationmanager://service/" + service)));
        TestSupport.idle();
    }

    private Intent nextStarted() {
        // Peeks without removing, and gives null when nothing was started.
        return shadowOf(TestSupport.app()).peekNextStartedService();
    }

    private void emitProbe(String value) {
        EventManager.getInstance(TestSupport.app()).emit("probe", value);
        TestSupport.idle();
    }

    @Test
    public void warmLaunchStartsAtOnceAndHoldsEventsUntilTheServiceReports() {
        TestSupport.adapter();   // the SDK is built first, then the app's activity comes up
        // The delay is set so the test shows that a warm launch ignores it.
        TestSupport.config().edit().app().set("serviceLaunchDelay", 5000L).editor.commit();
        Robolectric.buildActivity(Activity.class).setup();
        launch("tracking");
        assertEquals(TrackingService.class.getName(), nextStarted().getComponent().getClassName());
        // Starting the service does not open the gate; only the service's own report does.
        assertTrue(FgsLaunchGate.isServiceLaunchGateClosed());

        emitProbe("during burst");
        assertTrue(delivered.isEmpty());

        TestSupport.runStartedServices();   // the service goes to the foreground and reports launched
        assertFalse(FgsLaunchGate.isServiceLaunchGateClosed());
        assertEquals(List.of("during burst"), delivered);
    }

    @Test
    public void coldLaunchWaitsForServiceLaunchDelay() {
        TestSupport.config().edit().app().set("serviceLaunchDelay", 5000L).editor.commit();
        launch("tracking");
        // With no activity up, nothing starts until the 5000 ms delay elapses, yet the gate is
        // already closed.
        assertNull(nextStarted());
        assertTrue(FgsLaunchGate.isServiceLaunchGateClosed());
        TestSupport.idleFor(5000);
        assertEquals(TrackingService.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void failedServiceIsDroppedFromTheBurstAndStaleQueuedLaunchIsSkipped() {
        launch("tracking");
        assertTrue(FgsLaunchGate.isServiceLaunchGateClosed());
        // A failure named by the service's simple class name opens the gate at once.
        TSEventBus.get().emit(FgsLaunchGate.EVENT_FGS_LAUNCH_FAILED, "TrackingService");
        assertFalse(FgsLaunchGate.isServiceLaunchGateClosed());

        // The second half starts from a fresh gate and an empty list of started services.
        FgsLaunchGate.resetForTests();
        shadowOf(TestSupport.app()).clearStartedServices();
        TestSupport.config().edit().app().set("serviceLaunchDelay", 5000L).editor.commit();
        launch("tracking");
        TestSupport.config().setEnabled(false);   // the request is gone before the delayed drain
        TestSupport.idleFor(5000);
        assertNull(nextStarted());
        // The skipped launch still leaves the gate open.
        assertFalse(FgsLaunchGate.isServiceLaunchGateClosed());
    }

    @Test
    public void unknownUriStartsNothing() {
        launch("nonsense");
        assertNull(nextStarted());
        assertFalse(FgsLaunchGate.isServiceLaunchGateClosed());
        BackgroundGeolocation.getInstance(TestSupport.app());
    }
}
