// Stand-in for Play services' ActivityTransitionEvent (a device service's result): one activity transition.
package com.google.android.gms.location;

public class ActivityTransitionEvent {
    private final int activityType;
    private final int transitionType;
    private final long elapsedRealtimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealtimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    /** A DetectedActivity type. */
    public int getActivityType() { return activityType; }
    /** ActivityTransition.ACTIVITY_TRANSITION_ENTER or _EXIT. */
    public int getTransitionType() { return transitionType; }
    public long getElapsedRealTimeNanos() { return elapsedRealtimeNanos; }
}
