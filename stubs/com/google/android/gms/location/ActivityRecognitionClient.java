// Stand-in for Play services' ActivityRecognitionClient (a device service): accepts the PendingIntent registrations.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A device without motion sensing here: registrations succeed and nothing is detected. Tests
 * deliver results by sending an intent filled by {@link ActivityRecognitionResult#writeTo}.
 */
public class ActivityRecognitionClient {
    public ActivityRecognitionClient(Context context) {}

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent pendingIntent) {
        // Completes successfully even without the activity-recognition permission, which the
        // library checks.
        return done();
    }

    public Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
        return done();
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
