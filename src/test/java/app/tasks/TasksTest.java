/*
 * Tests the task helpers built around requests, futures and coroutines. Futures come from
 * CallbackToFutureAdapter, whose resolver runs synchronously, so each runnable or coroutine has
 * run or been set up before getFuture returns. The run and resume helpers rely on that. The tests
 * cover the periodic request's defaults, how DispatchRunnable completes a future or stores a
 * transport event, and how ResumingCoroutine maps a body's outcome onto a future.
 */
package app.tasks;

import static org.junit.Assert.*;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import model.WorkSpec;
import scheduling.EventScheduler;
import store.EventStore;
import transport.TransportContext;
import transport.TransportEvent;
import transport.TransportRequest;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class TasksTest {
    @Test
    public void periodicWatchdogRequestKeepsItsWindowAndRefusesExpedited() {
        PeriodicRequestBuilder builder = new PeriodicRequestBuilder();
        WorkSpec spec = builder.getWorkSpec();
        assertTrue(builder.build() instanceof PeriodicRequest);
        // An interval of 30 minutes and a flex of 10 minutes, both in milliseconds.
        assertEquals(1_800_000L, spec.intervalDuration);
        assertEquals(600_000L, spec.flexDuration);
        // The spec is the builder's own object, so changing it affects the next build.
        spec.expedited = true;
        assertThrows(IllegalArgumentException.class, builder::build);
    }

    @Test
    public void producerKindsCompleteTheFutureUnlessCancelled() throws Exception {
        Error error = new Error();
        for (int kind = 0; kind <= 1; kind++) {
            assertEquals(42, run(false, () -> 42, kind).get());
            assertSame(error, assertThrows(ExecutionException.class, run(false, () -> { throw error; }, kind)::get)
                    .getCause());
            // With the flag already set, the producer's outcome is dropped and the future stays
            // pending.
            assertFalse(run(true, () -> { throw error; }, kind).isDone());
        }
    }

    private static ListenableFuture<Object> run(boolean cancelled, Function0<Object> producer, int kind) {
        return CallbackToFutureAdapter.getFuture(completer -> {
            new DispatchRunnable(new AtomicBoolean(cancelled), completer, producer, kind).run();
            return null;
        });
    }

    @Test
    public void transportEventIsStoredOnlyForARegisteredBackend() {
        EventScheduler scheduler = new EventScheduler(new EventStore());
        TransportContext context = new TransportContext("cct");
        TransportEvent event = new TransportEvent("e", null);
        new DispatchRunnable(scheduler, context, new TransportRequest(), event).run();
        // No backend named cct is registered yet, so nothing is stored.
        assertTrue(scheduler.guard.events.isEmpty());

        TransportEvent decorated = new TransportEvent("decorated", null);
        // The backend replaces only this exact event. What gets stored is its return value, not
        // the original event, and the context is queued in pendingUploads.
        scheduler.backendRegistry.put("cct", e -> e == event ? decorated : null);
        new DispatchRunnable(scheduler, context, new TransportRequest(), event).run();
        assertEquals(List.of(decorated), scheduler.guard.events.get(context));
        assertTrue(scheduler.pendingUploads.contains(context));
    }

    @Test
    public void resumingCoroutineCompletesWithResultCancellationOrFailure() throws Exception {
        assertEquals("done", resume(() -> "done").get());
        // A CancellationException cancels the future instead of failing it.
        assertTrue(resume(() -> { throw new CancellationException(); }).isCancelled());
        Error error = new Error();
        assertSame(error, assertThrows(ExecutionException.class, resume(() -> { throw error; })::get).getCause());
    }

    private static ListenableFuture<Object> resume(Function0<Object> body) throws InterruptedException {
        ResumingCoroutine[] coroutine = new ResumingCoroutine[1];
        ListenableFuture<Object> future = CallbackToFutureAdapter.getFuture(completer ->
                coroutine[0] = new ResumingCoroutine((scope, cont) -> body.invoke(), completer));
        // runBlocking drives the coroutine on this thread until the body returns or throws.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> coroutine[0].invoke(scope, cont));
        return future;
    }
}
