package com.dorbefen.locationmanager.util;

import O0.G;
import O0.n_2;
import O0.w_2;

import android.app.Notification;
import android.content.Context;

import androidx.concurrent.futures.k_2;
import androidx.work.WorkerParameters;

import app.background.JobResolver;

import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;

/**
 * Worker that holds the process (under the foreground notification when expedited) while a
 * {@link BackgroundTaskManager.a_2} task runs: its future stays pending until the task ends and stops the work.
 */
public class BackgroundTaskWorker extends w_2 {

    public BackgroundTaskWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Q1.a_2 startWork() {
        return G.s(completer -> "BackgroundTaskWorker.startWork");
    }

    @Override
    public Q1.a_2 getForegroundInfoAsync() {
        Notification notification = ForegroundNotificationFactory.createNotification(getApplicationContext());
        return G.s(new JobResolver(notification, 0));
    }

    public static Object a(Notification notification, k_2 foregroundCompleter) {
        foregroundCompleter.a(new n_2(9942585, notification, 0));
        return "BackgroundTaskWorker.getForegroundInfoAsync";
    }
}
