// Stand-in for Play services' ActivityTransitionResult (a device service's result): whether an intent's extras carry one.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityTransitionResult {
    private static final String EXTRA_ACTIVITIES = "com.google.android.gms.location.transition.ACTIVITIES";

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITIES);
    }
}
