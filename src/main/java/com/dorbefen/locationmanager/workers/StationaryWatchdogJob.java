package com.dorbefen.locationmanager.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

/** Periodic check of the SDK's stationary state. */
public class StationaryWatchdogJob extends O0.w_2 {
    public StationaryWatchdogJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Q1.a_2 startWork() { throw new UnsupportedOperationException("PENDING"); }
}
