package com.dorbefen.locationmanager.workers;

import O0.G;
import O0.u_2;
import O0.w_2;

import android.content.Context;
import android.location.Location;

import androidx.concurrent.futures.CallbackToFutureAdapter;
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
public class StationaryWatchdogJob extends w_2 {
    public static final String UNIQUE_NAME = "stationary-watchdog";

    /** Enqueues the periodic watchdog, replacing a running one. */
    public static void enqueue(Context context) {
        G.t(context).m(UNIQUE_NAME, new PeriodicRequestBuilder().build());
    }

    public static void cancel(Context context) {
        G.t(context).cancel(UNIQUE_NAME);
    }

    public StationaryWatchdogJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableFuture startWork() {
        Context ctx = getApplicationContext();
        TSConfig config = TSConfig.getInstance(ctx);
        SlcLocationProvider provider = SlcLocationProvider.getInstance(ctx);
        Location location = provider.bestLocation;
        if (config.getEnabled() && config.isLocationTrackingMode() && !config.getIsMoving()
                && provider.stationaryMonitor.getCenter() == null && location != null) {
            TSLog.logger.warn(TSLog.warn("StationaryWatchdogJob: stationary geofence missing; re-armed"));
            provider.armStationaryGeofence(location);
        }
        return CallbackToFutureAdapter.getFuture(completer -> {
            completer.set(new u_2());
            return "StationaryWatchdogJob.startWork";
        });
    }
}
