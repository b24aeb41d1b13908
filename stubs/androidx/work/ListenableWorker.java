// Stand-in for the work runtime's ListenableWorker: the base the runtime builds and runs (see WorkManager).
package androidx.work;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public abstract class ListenableWorker {
    private final Context context;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public ListenableWorker(Context context, WorkerParameters params) {
        this.context = context;
        this.params = params;
    }

    /** Runs the work; the future resolves to a result (Result.Success or Result.Failure). Called on the main thread. */
    public abstract ListenableFuture<Result> startWork();

    /** Foreground info for expedited work; a worker that runs expedited overrides this. */
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        return CallbackToFutureAdapter.getFuture(completer -> completer.setException(new IllegalStateException(
                "Expedited work requires the worker to provide getForegroundInfoAsync()")));
    }

    /** Called once when the work is replaced or cancelled; isStopped() is already true. */
    public void onStopped() {
    }

    public final boolean isStopped() { return stopped; }

    public final Context getApplicationContext() { return context.getApplicationContext(); }

    public final Data getInputData() { return params.getInputData(); }

    public final UUID getId() { return params.getId(); }

    final void stop() {
        stopped = true;
        onStopped();
    }

    /** What a worker's startWork future resolves to. */
    public abstract static class Result {
        /**
         * Only Success and Failure exist here, whereas androidx Result also has Retry.
         */
        public static final class Success extends Result {
            @Override
            public String toString() { return "Success"; }
        }

        public static final class Failure extends Result {
            @Override
            public String toString() { return "Failure"; }
        }
    }
}
