// Stand-in for Play services' ActivityRecognitionClient (a device service): records the PendingIntent registrations.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A device without motion sensing here: registrations are only recorded (process-wide). Tests
 * deliver results by sending an intent filled by {@link ActivityRecognitionResult#writeTo} or
 * {@link ActivityTransitionResult#writeTo}.
 */
public class ActivityRecognitionClient {
    private static final Map<PendingIntent, Long> ACTIVITY_UPDATES = new LinkedHashMap<>();
    private static final Map<PendingIntent, ActivityTransitionRequest> TRANSITION_UPDATES = new LinkedHashMap<>();

    public ActivityRecognitionClient(Context context) {}

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent pendingIntent) {
        synchronized (ACTIVITY_UPDATES) { ACTIVITY_UPDATES.put(pendingIntent, detectionIntervalMillis); }
        return done();
    }

    public Task<Void> removeActivityUpdates(PendingIntent pendingIntent) {
        synchronized (ACTIVITY_UPDATES) { ACTIVITY_UPDATES.remove(pendingIntent); }
        return done();
    }

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent pendingIntent) {
        synchronized (TRANSITION_UPDATES) { TRANSITION_UPDATES.put(pendingIntent, request); }
        return done();
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent pendingIntent) {
        synchronized (TRANSITION_UPDATES) { TRANSITION_UPDATES.remove(pendingIntent); }
        return done();
    }

    /** The detection interval registered for {@code pendingIntent}, or null if none. */
    public static Long getActivityUpdatesInterval(PendingIntent pendingIntent) {
        synchronized (ACTIVITY_UPDATES) { return ACTIVITY_UPDATES.get(pendingIntent); }
    }

    /** The transition request registered for {@code pendingIntent}, or null if none. */
    public static ActivityTransitionRequest getTransitionRequest(PendingIntent pendingIntent) {
        synchronized (TRANSITION_UPDATES) { return TRANSITION_UPDATES.get(pendingIntent); }
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
