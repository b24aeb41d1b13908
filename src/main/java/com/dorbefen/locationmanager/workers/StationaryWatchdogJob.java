package com.dorbefen.locationmanager.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.tasks.PeriodicRequestBuilder;

/** Periodic check of the SDK's stationary state. */
public class StationaryWatchdogJob extends O0.w_2 {
    public static final String UNIQUE_NAME = "stationary-watchdog";

    public StationaryWatchdogJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(Context context) {
        O0.G.t(context).m(UNIQUE_NAME, new PeriodicRequestBuilder().build());
    }

    public static void cancel(Context context) {
        O0.G.t(context).cancel(UNIQUE_NAME);
    }

    @Override
    public Q1.a_2 startWork() {
        throw new UnsupportedOperationException("PENDING");
    }
}
