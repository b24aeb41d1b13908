/*
 * Runs each start of a foreground service in stages: onStartCommand records the intent under its
 * start id and hands the start to the SDK pool. handleStart then gives the intent to the
 * subclass's onHandleIntent and calls finish unless the subclass keeps it. endStart drops the id
 * and stops the service once no start is left. The static part starts services, remembers the
 * launches the platform refused, and relaunches those whose work is still wanted.
 */
package com.dorbefen.locationmanager.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import app.dispatch.ServiceIndexRunnable;
import app.dispatch.ServiceTaskRunnable;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.common.FgsLaunchEvent;
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the SDK's foreground services. Each start goes to the foreground with the SDK's
 * notification and reports to the FGS launch gate (launched or launch-failed, by simple class
 * name), then its intent is handled off the main thread by {@link #onHandleIntent}; the service
 * stops once no start is left running.
 */
public abstract class AbstractService extends Service {

    public enum StartResult { STARTED, FAILED }

    /**
     * BackgroundTaskWorker also uses this id for its ForegroundInfo, so the worker and the
     * services post under one notification id.
     */
    public static final int NOTIFICATION_ID = 9942585;

    /** Launches that the platform refused, relaunched by {@link #drainFailedLaunches}. */
    private static final List<Intent> failedLaunches = new ArrayList<>();

    /** Starts in progress, by start id. */
    protected final Map<Integer, Intent> starts = new ConcurrentHashMap<>();

    /**
     * From API 26 startForegroundService is used, which requires the started service to call
     * startForeground soon after; older versions use startService. When the platform refuses with
     * IllegalStateException or SecurityException, the error is logged and the intent is queued in
     * failedLaunches, so the caller only sees FAILED.
     */
    public static StartResult startForegroundService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return StartResult.STARTED;
        } catch (IllegalStateException | SecurityException e) {
            TSLog.logger.error(TSLog.error("Failed to start " + intent.getComponent() + ": " + e.getMessage()));
            synchronized (failedLaunches) {
                failedLaunches.add(intent);
            }
            return StartResult.FAILED;
        }
    }

    /** Whether the work a queued launch asks for is still wanted. */
    public static boolean isRequestActive(Context context, Intent intent) {
        // Example: data whose last segment is tracking or activityrecognition follows the enabled
        // flag, and schedule follows the scheduler flag. An intent without data, or with any other
        // last segment, always counts as wanted.
        Uri data = intent.getData();
        String path = (data != null) ? data.getLastPathSegment() : null;
        TSConfig config = TSConfig.getInstance(context);
        if ("tracking".equals(path) || "activityrecognition".equals(path)) return config.getEnabled();
        if ("schedule".equals(path)) return config.getSchedulerEnabled();
        return true;
    }

    /** Relaunches the launches that failed earlier. */
    public static void drainFailedLaunches(Context context, String reason) {
        List<Intent> pending;
        synchronized (failedLaunches) {
            if (failedLaunches.isEmpty()) return;
            // The list is copied and cleared under the lock and relaunched outside it, since a
            // relaunch that fails again goes through startForegroundService and adds itself back
            // to the same list.
            pending = new ArrayList<>(failedLaunches);
            failedLaunches.clear();
        }
        TSLog.logger.info(TSLog.info("Relaunching " + pending.size() + " failed service launch(es): " + reason));
        for (Intent intent : pending) {
            if (isRequestActive(context, intent)) startForegroundService(context, intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is stored as an empty one because ConcurrentHashMap rejects null values.
        starts.put(startId, intent != null ? intent : new Intent());
        new ServiceTaskRunnable(this, 1).run();
        BackgroundGeolocation.getThreadPool().execute(new ServiceIndexRunnable(this, startId, 0));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        new ServiceTaskRunnable(this, 4).run();
        super.onDestroy();
    }

    /**
     * Handles one start's intent on a worker thread. Returns true to keep the service running
     * after it (the subclass then calls {@link #finish} itself).
     */
    protected abstract boolean onHandleIntent(Intent intent);

    /** Ends the start {@code startId}. */
    public void finish(int startId) {
        // Posted to the UI handler, so the end runs on the main thread whichever thread calls
        // finish.
        BackgroundGeolocation.getUiHandler().post(new ServiceIndexRunnable(this, startId, 1));
    }

    /** Handles start {@code startId}. */
    public void handleStart(int startId) {
        Intent intent = starts.get(startId);
        boolean keep = false;
        try {
            keep = intent != null && onHandleIntent(intent);
        } catch (RuntimeException e) {
            TSLog.logger.error(TSLog.error(getClass().getSimpleName() + " failed: " + e.getMessage()), e);
        }
        if (!keep) finish(startId);
    }

    /** Ends start {@code startId}; stops the service when it was the last. */
    public void endStart(int startId) {
        starts.remove(startId);
        // With starts 1 and 2 running, ending 1 keeps the service alive and ending 2 stops it.
        if (starts.isEmpty()) {
            new ServiceTaskRunnable(this, 2).run();
            stopSelf();
        }
    }

    /** Reports the launch to the FGS launch gate. */
    public void reportLaunched() {
        // The launched topic carries an FgsLaunchEvent but the failed topic carries a bare String,
        // so listeners must expect a different payload type per topic.
        TSEventBus.get().emit(FgsLaunchGate.EVENT_FGS_LAUNCHED, new FgsLaunchEvent(getClass().getSimpleName()));
    }

    /** Reports a failed launch to the FGS launch gate. */
    public void reportLaunchFailed() {
        TSEventBus.get().emit(FgsLaunchGate.EVENT_FGS_LAUNCH_FAILED, getClass().getSimpleName());
    }

    /** Goes to the foreground, then reports the launch or its failure. */
    public void goForeground() {
        try {
            Notification notification = ForegroundNotificationFactory.createNotification(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            new ServiceTaskRunnable(this, 0).run();
        } catch (RuntimeException e) {
            // startForeground can throw at runtime, for example when a foreground start is not
            // allowed; the failure is logged and reported instead of crashing the service.
            TSLog.logger.error(TSLog.error(getClass().getSimpleName() + " startForeground failed: " + e.getMessage()));
            new ServiceTaskRunnable(this, 3).run();
        }
    }

    /** Leaves the foreground. */
    public void leaveForeground() {
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    /** Releases what the service holds when it is destroyed. */
    public void releaseStarts() {
        starts.clear();
    }
}
