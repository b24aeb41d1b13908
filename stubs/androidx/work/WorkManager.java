// Stand-in for the work runtime's WorkManager: runs unique work by name on the main looper.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.work.ListenableWorker.Result;

import app.tasks.PeriodicRequest;
import app.tasks.WorkRequest;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpec;

/**
 * A request enqueued under a name replaces (and stops) the work there. The worker is built through its
 * (Context, WorkerParameters) constructor and started on the main looper; its result is kept by name.
 * Periodic work runs again after its interval until it is replaced or cancelled.
 */
public final class WorkManager {
    private static final String TAG = "WorkRuntime";
    private static WorkManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Enqueued or running work by unique name. */
    private final Map<String, Work> works = new HashMap<>();
    /** Result of the last run by unique name. */
    private final Map<String, Result> results = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** The runtime of the application {@code context} belongs to. */
    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A different application context replaces the instance here, unlike WorkManager, which
        // keeps the one instance it first initialised.
        if (instance == null || instance.context != app) instance = new WorkManager(app);
        return instance;
    }

    /** Enqueues {@code request} as the unique work {@code uniqueName}, stopping the work it replaces. */
    public void enqueueUniqueWork(String uniqueName, WorkRequest request) {
        Work work = new Work(uniqueName, request);
        Work old;
        synchronized (this) {
            // No ExistingWorkPolicy is taken: an earlier work under the name is always stopped and
            // replaced, as with the library's REPLACE policy, and nothing like its Operation is
            // returned.
            old = works.put(uniqueName, work);
            results.remove(uniqueName);
        }
        if (old != null) old.stop();
        main.post(work::run);
    }

    /** Cancels the unique work {@code uniqueName}, stopping its worker if it runs. */
    public void cancelUniqueWork(String uniqueName) {
        Work old;
        synchronized (this) {
            old = works.remove(uniqueName);
        }
        if (old != null) old.stop();
    }

    /** Test hook: the result (success or failure) of the last finished run of {@code uniqueName}, or null. */
    public static Result getResult(String uniqueName) {
        WorkManager manager = current();
        if (manager == null) return null;
        synchronized (manager) {
            return manager.results.get(uniqueName);
        }
    }

    /** Test hook: whether {@code uniqueName} is enqueued or running (periodic work until cancelled). */
    public static boolean isRunning(String uniqueName) {
        WorkManager manager = current();
        if (manager == null) return false;
        synchronized (manager) {
            return manager.works.containsKey(uniqueName);
        }
    }

    /** Test hook: the worker now running under {@code uniqueName}, or null. */
    public static ListenableWorker getWorker(String uniqueName) {
        WorkManager manager = current();
        if (manager == null) return null;
        synchronized (manager) {
            Work work = manager.works.get(uniqueName);
            return work == null ? null : work.worker;
        }
    }

    private static synchronized WorkManager current() {
        return instance;
    }

    /** One enqueued request; guarded by the runtime's lock. */
    private final class Work {
        final String name;
        final WorkRequest request;
        ListenableWorker worker;
        boolean stopped;

        Work(String name, WorkRequest request) {
            this.name = name;
            this.request = request;
        }

        void run() {
            WorkSpec spec = request.getWorkSpec();
            ListenableFuture<Result> future;
            try {
                ListenableWorker created = (ListenableWorker) spec.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.getId(), spec.input));
                synchronized (WorkManager.this) {
                    if (stopped) return;
                    worker = created;
                }
                // Expedited work asks for its foreground info; the promotion itself is not simulated.
                if (spec.expedited) created.getForegroundInfoAsync();
                future = created.startWork();
            } catch (Exception e) {
                Log.e(TAG, "Work " + name + " failed to start", e);
                done(new Result.Failure());
                return;
            }
            future.addListener(() -> {
                Result result;
                try {
                    result = future.get();
                } catch (Exception e) {
                    result = null;
                }
                // A failed, cancelled or null result counts as failure.
                done(result != null ? result : new Result.Failure());
            }, Runnable::run);
        }

        void done(Result result) {
            synchronized (WorkManager.this) {
                // Replaced or cancelled work: its result is dropped.
                if (stopped) return;
                worker = null;
                results.put(name, result);
                if (!(request instanceof PeriodicRequest)) {
                    works.remove(name);
                    return;
                }
            }
            main.postDelayed(this::run, request.getWorkSpec().intervalDuration);
        }

        void stop() {
            ListenableWorker running;
            synchronized (WorkManager.this) {
                stopped = true;
                running = worker;
                worker = null;
            }
            if (running != null) running.stop();
        }
    }
}
