// Stand-in for Play services' ActivityTransition (a device service): an activity type and entering or leaving it.
package com.google.android.gms.location;

public class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private final int activityType;
    private final int transitionType;

    ActivityTransition(int activityType, int transitionType) {
        this.activityType = activityType;
        this.transitionType = transitionType;
    }

    /** A DetectedActivity type. */
    public int getActivityType() { return activityType; }
    /** ACTIVITY_TRANSITION_ENTER or ACTIVITY_TRANSITION_EXIT. */
    public int getTransitionType() { return transitionType; }

    public static class Builder {
        private int activityType = DetectedActivity.UNKNOWN;
        private int transitionType = ACTIVITY_TRANSITION_ENTER;

        public Builder setActivityType(int activityType) { this.activityType = activityType; return this; }
        public Builder setActivityTransition(int transitionType) { this.transitionType = transitionType; return this; }
        public ActivityTransition build() { return new ActivityTransition(activityType, transitionType); }
    }
}
