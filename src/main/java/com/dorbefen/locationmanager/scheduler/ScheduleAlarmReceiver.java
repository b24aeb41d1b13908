/*
 * Handles wake-up broadcasts for the schedule switch and the stationary check. onReceive calls
 * goAsync so the broadcast stays alive after it returns. It then posts a DispatchRunnable kind 24,
 * carrying the action and result::finish, to the UI handler, which leads to handleAction.
 */
package com.dorbefen.locationmanager.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.logger.TSLog;

/** Receives the scheduler's alarms and one-shots. */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PendingResult result = goAsync();
        BackgroundGeolocation.getUiHandler().post(new DispatchRunnable(
                context.getApplicationContext(), intent.getAction(), (Runnable) result::finish, 24));
    }

    /** Handles {@code action}, then runs {@code completion} (DispatchRunnable kind 24). */
    public static void handleAction(Context context, String action, Runnable completion) {
        try {
            if (TSScheduleManager.ACTION_SCHEDULE.equals(action)) {
                TSScheduleManager.getInstance(context).evaluate();
            } else if (SlcLocationProvider.ACTION_STATIONARY_CHECK.equals(action)) {
                SlcLocationProvider.getInstance(context).onStationaryCheck();
            } else {
                TSLog.logger.warn(TSLog.warn("ScheduleAlarmReceiver: unknown action " + action));
            }
        } finally {
            // In finally so the broadcast is finished even when the handler throws or the action
            // is unknown.
            completion.run();
        }
    }
}
