package com.dorbefen.locationmanager.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the scheduler's alarms and one-shots. */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }

    /** Handles {@code action}, then runs {@code completion} (DispatchRunnable kind 24). */
    public static void a(Context context, String action, Runnable completion) { throw new UnsupportedOperationException("PENDING"); }
}
