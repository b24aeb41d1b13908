// Stand-in for Play services' CancellationToken: tells a running request it was cancelled.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class CancellationToken {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean cancelled;

    CancellationToken() {}

    public synchronized boolean isCancellationRequested() { return cancelled; }

    /** Runs {@code listener} on cancel (at once, on the calling thread, if already cancelled). */
    public CancellationToken onCanceledRequested(Runnable listener) {
        synchronized (this) {
            if (!cancelled) { listeners.add(listener); return this; }
        }
        listener.run();
        return this;
    }

    void cancel() {
        List<Runnable> run;
        synchronized (this) {
            if (cancelled) return;
            cancelled = true;
            run = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable r : run) r.run();
    }
}
