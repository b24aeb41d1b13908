package com.dorbefen.locationmanager.scheduler;

import android.content.Context;

/** Turns tracking on and off at the configured schedule's times; runs named one-shots. */
public class TSScheduleManager {
    private static volatile TSScheduleManager instance;
    public final Context context;

    public TSScheduleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TSScheduleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSScheduleManager.class) {
                if (instance == null) instance = new TSScheduleManager(context);
            }
        }
        return instance;
    }

    /** Starts the scheduler; false when no schedule is configured. */
    public boolean start() { throw new UnsupportedOperationException("PENDING"); }
    public void stop() { throw new UnsupportedOperationException("PENDING"); }
    /** Fires {@code action} once after {@code delayMs}. */
    public void oneShot(String action, long delayMs, boolean exact) { throw new UnsupportedOperationException("PENDING"); }
    public void cancelOneShot(String action) { throw new UnsupportedOperationException("PENDING"); }
}
