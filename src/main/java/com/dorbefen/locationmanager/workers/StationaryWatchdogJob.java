/*
 * Enqueues and cancels one watchdog work item by a fixed unique name. On each run it checks
 * whether the SDK is stationary in tracking mode with no stationary geofence center. If so, and
 * the provider has a best location, it re-arms the geofence there. The check runs inside startWork
 * itself, and the returned future is already successful, so every run reports success.
 */
package com.dorbefen.locationmanager.workers;

import android.content.Context;
import android.location.Location;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.tasks.PeriodicRequestBuilder;

import com.google.common.util.concurrent.ListenableFuture;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Periodic check of the SDK's stationary state, enqueued while the device is stationary: when tracking is
 * enabled and stationary but the stationary geofence is not armed, it is armed again at the provider's best
 * location (skipped when there is none).
 */
public class StationaryWatchdogJob extends ListenableWorker {
    public static final String UNIQUE_NAME = "stationary-watchdog";

    /** Enqueues the periodic watchdog, replacing a running one. */
    public static void enqueue(Context context) {
        WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_NAME, new PeriodicRequestBuilder().build());
    }

    public static void cancel(Context context) {
        // Cancelling by the unique name stops both queued and running watchdog work.
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME);
    }

    public StationaryWatchdogJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableFuture startWork() {
        Context ctx = getApplicationContext();
        TSConfig config = TSConfig.getInstance(ctx);
        SlcLocationProvider provider = SlcLocationProvider.getInstance(ctx);
        // Read once; a null best location skips the re-arm even when the geofence is missing.
        Location location = provider.bestLocation;
        // All five conditions must hold: tracking enabled, location tracking mode, not moving, no
        // stationary center, and a location.
        if (config.getEnabled() && config.isLocationTrackingMode() && !config.getIsMoving()
                && provider.stationaryMonitor.getCenter() == null && location != null) {
            TSLog.logger.warn(TSLog.warn("StationaryWatchdogJob: stationary geofence missing; re-armed"));
            provider.armStationaryGeofence(location);
        }
        return CallbackToFutureAdapter.getFuture(completer -> {
            completer.set(new Result.Success());
            return "StationaryWatchdogJob.startWork";
        });
    }
}
