// Stand-in for Play services' Task (a device service's result): completes once, runs listeners on completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The result of an asynchronous call. Listeners added without an Executor run on the main looper;
 * a listener added after completion is posted as well.
 */
public class Task<TResult> {
    private static final Executor MAIN = r -> new Handler(Looper.getMainLooper()).post(r);

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {}

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(MAIN, listener);
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return add(executor, () -> { if (exception == null) listener.onSuccess(result); });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(MAIN, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return add(executor, () -> { if (exception != null) listener.onFailure(exception); });
    }

    private Task<TResult> add(Executor executor, Runnable run) {
        synchronized (this) {
            if (!complete) { pending.add(() -> executor.execute(run)); return this; }
        }
        executor.execute(run);
        return this;
    }

    /** Completes the task once; false if it was already complete. */
    boolean complete(TResult value, Exception error) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            result = value;
            exception = error;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) r.run();
        return true;
    }
}
