// Stand-in for Play services' ActivityTransitionRequest (a device service): the transitions to be told of.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityTransitionRequest {
    private final List<ActivityTransition> transitions;

    public ActivityTransitionRequest(List<ActivityTransition> transitions) {
        this.transitions = Collections.unmodifiableList(new ArrayList<>(transitions));
    }

    public List<ActivityTransition> getTransitions() { return transitions; }
}
