/*
 * Starts and stops the tracking service and switches the SLC provider between moving and
 * stationary; the service itself holds the foreground only while tracking is enabled.
 */
package com.dorbefen.locationmanager.service;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.location.SlcStationaryExitStrategy;

/** Keeps location tracking in the foreground while the SDK is enabled. */
public class TrackingService extends AbstractService {

    /**
     * A verified stationary exit ({@code true}) resumes motion through the SLC exit strategy;
     * {@code false} re-anchors the stationary region at a fresh fix.
     */
    public static void setTracking(Context context, boolean isMoving) {
        SlcLocationProvider provider = SlcLocationProvider.getInstance(context);
        if (isMoving) {
            // The exit is anchored at the stationary monitor's current center.
            new SlcStationaryExitStrategy().onStationaryExit(context, provider.stationaryMonitor.getCenter());
        } else {
            provider.requestMotionChange(false, null);
        }
    }

    public static void start(Context context) {
        startForegroundService(context, new Intent(context, TrackingService.class));
    }

    public static void stop(Context context) {
        // Stops the service directly, without the launch gate or the failed-launch list.
        context.stopService(new Intent(context, TrackingService.class));
    }

    /** Stays in the foreground while tracking is enabled. */
    @Override
    protected boolean onHandleIntent(Intent intent) {
        // Returning true leaves the start in starts without calling finish, so the service keeps
        // running until it is stopped; when tracking is disabled the start ends and the service
        // can stop.
        return TSConfig.getInstance(this).getEnabled();
    }
}
