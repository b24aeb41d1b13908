/*
 * Checks that the background forwarders route calls by their kind number. BackgroundTaskRunnable
 * kinds 0 to 4 must call start, runBody, finish, expire and cancel in that order, which the
 * letters in steps record. JobResolver kinds 0 to 2 must each report its worker's
 * getForegroundInfoAsync label. Each must also complete the future with a ForegroundInfo that
 * carries the given notification.
 */
package app.background;

import static org.junit.Assert.*;

import android.app.Notification;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ForegroundInfo;

import com.dorbefen.locationmanager.TestSupport;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class BackgroundForwardersTest {
    @Test
    public void kindsReachTheTaskStepsAndForegroundInfo() throws Exception {
        StringBuilder steps = new StringBuilder();
        BackgroundTaskManager.Task task = new BackgroundTaskManager.Task(TestSupport.app(), "t", null, 0) {
            @Override public void start() { steps.append('h'); }
            @Override public void runBody() { steps.append('i'); }
            @Override public void finish() { steps.append('j'); }
            @Override public void expire() { steps.append('g'); }
            @Override public void cancel() { steps.append('f'); }
        };
        for (int kind = 0; kind < 5; kind++) new BackgroundTaskRunnable(task, kind).run();
        assertEquals("hijgf", steps.toString());

        Notification notification = new Notification();
        String[] workers = {"BackgroundTaskWorker", "LocationRequestJob", "SingleLocationJob"};
        for (int kind = 0; kind < 3; kind++) {
            JobResolver resolver = new JobResolver(notification, kind);
            Object[] name = new Object[1];
            // getFuture runs the lambda at once and keeps attachCompleter's return value as the
            // future's debug label, so name[0] is already set when the assertion runs.
            Future<Object> info = CallbackToFutureAdapter.getFuture(completer -> name[0] = resolver.attachCompleter(completer));
            assertEquals(workers[kind] + ".getForegroundInfoAsync", name[0]);
            assertSame(notification, ((ForegroundInfo) info.get()).notification);
        }
    }
}
