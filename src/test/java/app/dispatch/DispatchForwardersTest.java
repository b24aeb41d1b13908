/*
 * Drives each dispatch forwarder once against a recording GeofencingService and checks the
 * combined call trace. ServiceTaskRunnable kinds 0 to 4 map to reportLaunched, goForeground,
 * leaveForeground, reportLaunchFailed and releaseStarts. ServiceIndexRunnable passes its index to
 * handleStart for kind 0 and to endStart for kind 1. TargetActionRunnable kind 0 calls
 * processPendingEvents, and kind 1 runs a ServiceStep's action.
 */
package app.dispatch;

import static org.junit.Assert.*;

import com.dorbefen.locationmanager.service.GeofencingService;
import com.dorbefen.locationmanager.service.ServiceStep;

import org.junit.Test;

public class DispatchForwardersTest {
    @Test
    public void kindsReachTheirTargets() {
        StringBuilder calls = new StringBuilder();
        GeofencingService service = new GeofencingService() {
            @Override public void handleStart(int id) { calls.append('c').append(id); }
            @Override public void endStart(int id) { calls.append('d').append(id); }
            @Override public void reportLaunched() { calls.append('h'); }
            @Override public void reportLaunchFailed() { calls.append('i'); }
            @Override public void goForeground() { calls.append('j'); }
            @Override public void leaveForeground() { calls.append('k'); }
            @Override public void releaseStarts() { calls.append('l'); }
            @Override public void processPendingEvents() { calls.append('v'); }
        };
        for (int kind = 0; kind < 5; kind++) new ServiceTaskRunnable(service, kind).run();
        new ServiceIndexRunnable(service, 7, 0).run();
        new ServiceIndexRunnable(service, 8, 1).run();
        new TargetActionRunnable(0, service).run();
        new TargetActionRunnable(1, new ServiceStep(() -> calls.append('a'))).run();
        assertEquals("hjkilc7d8va", calls.toString());
    }
}
