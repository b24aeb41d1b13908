/*
 * Keeps a WorkManager item open while a background task runs: startWork returns a future that
 * nothing here completes, and the work ends when the task cancels its unique work. When the work
 * is expedited, getForegroundInfoAsync supplies the SDK's foreground notification.
 */
package com.dorbefen.locationmanager.util;

import android.app.Notification;
import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.background.JobResolver;

import com.google.common.util.concurrent.ListenableFuture;
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;
import com.dorbefen.locationmanager.service.AbstractService;

/**
 * Worker that holds the process (under the foreground notification when expedited) while a
 * {@link BackgroundTaskManager.Task} runs: its future stays pending until the task ends and stops the work.
 */
public class BackgroundTaskWorker extends ListenableWorker {
    /** Held so that the future stays pending: a completer given up unresolved fails its future. */
    private Completer completer;

    public BackgroundTaskWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableFuture startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // The completer is stored, not resolved; the returned string only labels the future
            // for debugging.
            this.completer = completer;
            return "BackgroundTaskWorker.startWork";
        });
    }

    @Override
    public ListenableFuture getForegroundInfoAsync() {
        Notification notification = ForegroundNotificationFactory.createNotification(getApplicationContext());
        return CallbackToFutureAdapter.getFuture(new JobResolver(notification, 0));
    }

    public static Object provideForegroundInfo(Notification notification, Completer foregroundCompleter) {
        // Uses the services' NOTIFICATION_ID, so the worker's notification and a running service's
        // notification share one id; the foreground service type passed is 0.
        foregroundCompleter.set(new ForegroundInfo(AbstractService.NOTIFICATION_ID, notification, 0));
        return "BackgroundTaskWorker.getForegroundInfoAsync";
    }
}
