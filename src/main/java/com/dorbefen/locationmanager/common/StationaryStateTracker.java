/*
 * Starts and stops the two stationary-mode resources together. enter starts the passive provider
 * and enqueues the watchdog job; exit stops the provider and cancels the job. Each enter therefore
 * needs a matching exit when motion resumes.
 */
package com.dorbefen.locationmanager.common;

import android.content.Context;

import com.dorbefen.locationmanager.location.PassiveLocationProvider;
import com.dorbefen.locationmanager.workers.StationaryWatchdogJob;

/**
 * Follows the stationary state: while stationary, the passive provider takes the fixes other apps
 * cause and the periodic watchdog checks the stationary state; both end when motion resumes.
 */
public final class StationaryStateTracker {
    private StationaryStateTracker() {}

    public static void enter(Context context) {
        PassiveLocationProvider.getInstance(context).start();
        StationaryWatchdogJob.enqueue(context);
    }

    public static void exit(Context context) {
        PassiveLocationProvider.getInstance(context).stop();
        StationaryWatchdogJob.cancel(context);
    }
}
