/*
 * Exercises the forwarders around the two location jobs. The completer wrappers label and finish a
 * SingleLocationJob or a LocationRequestJob. The listeners turn a location result or failure into
 * events and job completion. Results are captured through a singleLocation subscription on
 * TSEventBus, whose earlier subscriptions reset() clears at the start.
 */
package app.location.tasks;

import static com.dorbefen.locationmanager.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.dorbefen.locationmanager.workers.LocationRequestJob;
import com.dorbefen.locationmanager.workers.SingleLocationJob;
import com.google.android.gms.location.LocationServices;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LocationForwardersTest {
    @Test
    public void rolesReachTheSingleLocationJob() throws Exception {
        reset();
        grantLocation();
        List<SingleLocationResult> results = new ArrayList<>();
        TSEventBus.get().on("singleLocation", e -> results.add((SingleLocationResult) e));
        Data data = new Data(Map.of("action", 2));
        SingleLocationJob job = new SingleLocationJob(app(), new WorkerParameters(UUID.randomUUID(), data));
        Object[] name = new Object[1];
        ListenableFuture<Object> done =
                CallbackToFutureAdapter.getFuture(completer -> name[0] = new SingleJobCompleter(job).attachCompleter(completer));
        // The label is attachCompleter's return value and includes the job's input data.
        assertTrue(name[0].toString().startsWith("[SingleLocationJob action=2"));

        // Fallback age 0: a failure emits null.
        LocationTaskListener listener =
                new LocationTaskListener(job, 2, data, LocationServices.getFusedLocationProviderClient(app()), 0L);
        // The failure completes the job's future and also emits the first event, with a null
        // location. The later success still emits a second event carrying the fix.
        listener.onFailure(new Exception());
        assertTrue(done.isDone());
        listener.onSuccess(fix(1, 2, 3));
        assertNull(results.get(0).location);
        assertEquals(1, results.get(1).location.getLatitude(), 0);

        // Built from a Class array, the completer acts as a type check, and a View instance passes
        // it.
        assertTrue(new SingleJobCompleter(new Class[] {View.class}).run(new View(app())));

        // No request 7 is in progress: the job ends when started, and on the retry after a failure.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), new Data(Map.of("requestId", 7)));
        done = CallbackToFutureAdapter.getFuture(completer ->
                name[0] = new LocationJobFailureListener(new LocationRequestJob(app(), params)).attachCompleter(completer));
        assertTrue(done.isDone() && name[0].toString().startsWith("[LocationRequestJob requestId=7"));
        LocationRequestJob failed = new LocationRequestJob(app(), params);
        // The failure does not end this job at once; it completes only after the retry delay
        // elapses on the main looper.
        new LocationJobFailureListener(failed).onFailure(new Exception());
        assertFalse(failed.completed.get());
        idleFor(LocationRequestJob.RETRY_DELAY_MS);
        assertTrue(failed.completed.get());
    }
}
