// Stand-in for Play services' ActivityRecognitionResult (a device service's result), carried in an intent's extras.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult {
    private static final String EXTRA_TYPES = "com.google.android.gms.location.activity.TYPES";
    private static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.activity.CONFIDENCES";
    private static final String EXTRA_TIME = "com.google.android.gms.location.activity.TIME";
    private static final String EXTRA_ELAPSED = "com.google.android.gms.location.activity.ELAPSED";

    private final List<DetectedActivity> probableActivities;
    private final long time;
    private final long elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        // An empty list is accepted here, while the library's constructor rejects a result with no
        // detected activity.
        this.probableActivities = Collections.unmodifiableList(new ArrayList<>(probableActivities));
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES);
    }

    /** The result an intent carries, or null. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) list.add(new DetectedActivity(types[i], confidences[i]));
        return new ActivityRecognitionResult(list, intent.getLongExtra(EXTRA_TIME, 0L),
                intent.getLongExtra(EXTRA_ELAPSED, 0L));
    }

    /** Puts this result into {@code intent}'s extras, where hasResult/extractResult find it. */
    public Intent writeTo(Intent intent) {
        int[] types = new int[probableActivities.size()];
        int[] confidences = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = probableActivities.get(i).getType();
            confidences[i] = probableActivities.get(i).getConfidence();
        }
        return intent.putExtra(EXTRA_TYPES, types).putExtra(EXTRA_CONFIDENCES, confidences)
                .putExtra(EXTRA_TIME, time).putExtra(EXTRA_ELAPSED, elapsedRealtimeMillis);
    }

    /** The activity with the highest confidence (the first on a tie), or UNKNOWN at 0 if none. */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity a : probableActivities) {
            if (best == null || a.getConfidence() > best.getConfidence()) best = a;
        }
        return best != null ? best : new DetectedActivity(DetectedActivity.UNKNOWN, 0);
    }
}
