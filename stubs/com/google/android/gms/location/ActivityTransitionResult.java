// Stand-in for Play services' ActivityTransitionResult (a device service's result), carried in an intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransitionResult {
    private static final String EXTRA_ACTIVITIES = "com.google.android.gms.location.transition.ACTIVITIES";
    private static final String EXTRA_TRANSITIONS = "com.google.android.gms.location.transition.TRANSITIONS";
    private static final String EXTRA_NANOS = "com.google.android.gms.location.transition.NANOS";

    private final List<ActivityTransitionEvent> events;

    public ActivityTransitionResult(List<ActivityTransitionEvent> events) {
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITIES);
    }

    /** The result an intent carries, or null. */
    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        int[] activities = intent.getIntArrayExtra(EXTRA_ACTIVITIES);
        int[] transitions = intent.getIntArrayExtra(EXTRA_TRANSITIONS);
        long[] nanos = intent.getLongArrayExtra(EXTRA_NANOS);
        List<ActivityTransitionEvent> list = new ArrayList<>();
        for (int i = 0; i < activities.length; i++) {
            list.add(new ActivityTransitionEvent(activities[i], transitions[i], nanos[i]));
        }
        return new ActivityTransitionResult(list);
    }

    /** Puts this result into {@code intent}'s extras, where hasResult/extractResult find it. */
    public Intent writeTo(Intent intent) {
        int n = events.size();
        int[] activities = new int[n];
        int[] transitions = new int[n];
        long[] nanos = new long[n];
        for (int i = 0; i < n; i++) {
            activities[i] = events.get(i).getActivityType();
            transitions[i] = events.get(i).getTransitionType();
            nanos[i] = events.get(i).getElapsedRealTimeNanos();
        }
        return intent.putExtra(EXTRA_ACTIVITIES, activities).putExtra(EXTRA_TRANSITIONS, transitions)
                .putExtra(EXTRA_NANOS, nanos);
    }

    /** The events, oldest first. */
    public List<ActivityTransitionEvent> getTransitionEvents() { return events; }
}
