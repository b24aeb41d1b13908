// Stand-in for the work runtime's ListenableWorker: the base the runtime builds and runs (see G).
package O0;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

import workdata.JobData;

public abstract class w_2 {
    private final Context context;
    private final WorkerParameters params;
    private volatile boolean stopped;

    public w_2(Context context, WorkerParameters params) {
        this.context = context;
        this.params = params;
    }

    /** Runs the work; the future resolves to a result (u_2 success, s_2 failure). Called on the main thread. */
    public abstract ListenableFuture<v_2> startWork();

    /** Foreground info (n_2) for expedited work; a worker that runs expedited overrides this. */
    public ListenableFuture<n_2> getForegroundInfoAsync() {
        return CallbackToFutureAdapter.getFuture(completer -> completer.setException(new IllegalStateException(
                "Expedited work requires the worker to provide getForegroundInfoAsync()")));
    }

    /** Called once when the work is replaced or cancelled; isStopped() is already true. */
    public void onStopped() {
    }

    public final boolean isStopped() { return stopped; }

    public final Context getApplicationContext() { return context.getApplicationContext(); }

    public final JobData getInputData() { return params.getInputData(); }

    public final UUID getId() { return params.getId(); }

    final void stop() {
        stopped = true;
        onStopped();
    }
}
