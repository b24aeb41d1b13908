/*
 * Keeps tracking in step with weekly "days HH:mm-HH:mm" entries. evaluate expands each entry into
 * millisecond windows, starts or stops tracking when being inside a window disagrees with the
 * enabled state, and arms one wall-clock alarm for the nearest future window edge. That alarm
 * returns through ScheduleAlarmReceiver to evaluate, so the scheduler re-arms itself edge by edge,
 * gated by TSConfig's scheduler-enabled flag. oneShot reuses the same alarm plumbing on a
 * monotonic clock.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.ScheduleEvent;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Turns tracking on and off at the configured schedule's times; runs named one-shots. */
public class TSScheduleManager {
    /** The alarm action of the next schedule switch. */
    public static final String ACTION_SCHEDULE = "SCHEDULE";

    private static volatile TSScheduleManager instance;
    public final Context context;

    public TSScheduleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TSScheduleManager getInstance(Context context) {
        // Double-checked locking; instance is volatile, so a thread reading it outside the lock
        // sees a fully built manager.
        if (instance == null) {
            synchronized (TSScheduleManager.class) {
                if (instance == null) instance = new TSScheduleManager(context);
            }
        }
        return instance;
    }

    /** Starts the scheduler and applies the schedule now; false when no schedule is configured. */
    public boolean start() {
        TSConfig config = TSConfig.getInstance(context);
        if (config.app().schedule.isEmpty()) {
            TSLog.logger.warn(TSLog.warn("startSchedule: no schedule configured"));
            return false;
        }
        config.setSchedulerEnabled(true);
        TSLog.logger.info(TSLog.on("Scheduler started"));
        evaluate();
        return true;
    }

    /** Stops the scheduler and cancels its alarm; tracking stays as it is. */
    public void stop() {
        TSConfig.getInstance(context).setSchedulerEnabled(false);
        alarmManager().cancel(pendingIntent(ACTION_SCHEDULE));
        TSLog.logger.info(TSLog.off("Scheduler stopped"));
    }

    /**
     * Switches tracking to what the schedule says for now (firing "schedule" after a switch) and
     * arms the alarm of the next switch.
     */
    public void evaluate() {
        TSConfig config = TSConfig.getInstance(context);
        // When disabled, there is no switch and no new alarm, so nothing re-arms after stop.
        if (!config.getSchedulerEnabled()) return;
        long now = System.currentTimeMillis();
        boolean inside = false;
        long next = Long.MAX_VALUE;
        for (Object entry : config.app().schedule) {
            List<long[]> entryWindows;
            try {
                // A malformed entry surfaces as one of the two caught exceptions and is skipped,
                // leaving the other entries in force.
                entryWindows = windows(entry.toString(), now);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                TSLog.logger.warn(TSLog.warn("Schedule entry skipped, not \"days HH:mm-HH:mm\": " + entry));
                continue;
            }
            for (long[] window : entryWindows) {
                // Windows are half-open, so tracking is off at the exact end time. Example: a
                // 09:00-17:00 window at 12:00 gives inside true and next 17:00; at 17:00, next
                // becomes the following matching day's 09:00.
                if (window[0] <= now && now < window[1]) inside = true;
                if (window[0] > now) next = Math.min(next, window[0]);
                if (window[1] > now) next = Math.min(next, window[1]);
            }
        }
        BackgroundGeolocation adapter = BackgroundGeolocation.getInstance(context);
        TSCallback fire = new TSCallback() {
            @Override public void onSuccess() {
                EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_SCHEDULE,
                        new ScheduleEvent(TSConfig.getInstance(context).toJson()));
            }

            @Override public void onFailure(String error) {
                TSLog.logger.warn(TSLog.warn("Schedule switch failed: " + error));
            }
        };
        // Only a mismatch triggers a call, so repeated evaluations leave tracking alone, and the
        // schedule event fires only after a switch succeeds.
        if (inside && !config.getEnabled()) {
            TSLog.logger.info(TSLog.on("Schedule: tracking on"));
            adapter.start(fire);
        } else if (!inside && config.getEnabled()) {
            TSLog.logger.info(TSLog.off("Schedule: tracking off"));
            adapter.stop(fire);
        }
        // With no usable window, for example when every entry was skipped, no alarm is set and the
        // schedule stops advancing.
        if (next != Long.MAX_VALUE) arm(AlarmManager.RTC_WAKEUP, next, pendingIntent(ACTION_SCHEDULE), true);
    }

    /**
     * The windows of an entry "days HH:mm-HH:mm" (days "1-7" or "1,3,5", 1 = Sunday) from the day
     * before {@code now} to a week after it; a window ending at or before its start ends the next day.
     */
    static List<long[]> windows(String entry, long now) {
        String[] parts = entry.trim().split("\\s+");
        // Indexes 1..7 match Calendar.DAY_OF_WEEK. A single "3" sets only day 3 because from and
        // to come from the same part, a reversed range sets nothing, and day 8 throws
        // ArrayIndexOutOfBoundsException.
        boolean[] days = new boolean[8];
        for (String day : parts[0].split(",")) {
            String[] range = day.split("-");
            int from = Integer.parseInt(range[0].trim());
            int to = Integer.parseInt(range[range.length - 1].trim());
            for (int d = from; d <= to; d++) days[d] = true;
        }
        String[] times = parts[1].split("-");
        int start = minutes(times[0]);
        // A missing time part also throws ArrayIndexOutOfBoundsException, which evaluate catches.
        int end = minutes(times[1]);
        List<long[]> windows = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Nine days starting yesterday: yesterday catches a window still running past midnight,
        // and the rest reach a week ahead so every listed weekday has a future window.
        for (int i = 0; i < 9; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            if (!days[day.get(Calendar.DAY_OF_WEEK)]) continue;
            Calendar from = (Calendar) day.clone();
            from.add(Calendar.MINUTE, start);
            Calendar to = (Calendar) day.clone();
            // Example: "22:00-06:00" gives start 1320 and end 360, so the window ends 1800 minutes
            // after midnight, at 06:00 the next day; equal times make a 24-hour window.
            to.add(Calendar.MINUTE, end <= start ? end + 24 * 60 : end);
            windows.add(new long[] {from.getTimeInMillis(), to.getTimeInMillis()});
        }
        return windows;
    }

    private static int minutes(String hhmm) {
        String[] hm = hhmm.trim().split(":");
        // Example: "08:30" gives 510.
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** Fires {@code action} once after {@code delayMs}. */
    public void oneShot(String action, long delayMs, boolean exact) {
        // Elapsed realtime is unaffected by wall-clock changes, unlike the RTC alarm the schedule
        // uses.
        arm(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, pendingIntent(action), exact);
    }

    public void cancelOneShot(String action) {
        alarmManager().cancel(pendingIntent(action));
    }

    private void arm(int type, long at, PendingIntent pi, boolean exact) {
        AlarmManager am = alarmManager();
        // The AllowWhileIdle variants need M, so older devices get setExact whatever exact says.
        // From S, an exact alarm also needs canScheduleExactAlarms; otherwise it falls back to an
        // inexact one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(type, at, pi);
        } else if (exact && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms())) {
            am.setExactAndAllowWhileIdle(type, at, pi);
        } else {
            am.setAndAllowWhileIdle(type, at, pi);
        }
    }

    /** One PendingIntent per action, to {@link ScheduleAlarmReceiver}. */
    private PendingIntent pendingIntent(String action) {
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class).setAction(action);
        // PendingIntents with the same component and request code are told apart by their action,
        // so each action has exactly one. FLAG_UPDATE_CURRENT reuses it, so arming again replaces
        // the earlier alarm and cancel matches it.
        return PendingIntent.getBroadcast(context, 0, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
