package com.dorbefen.locationmanager.util;

import O0.G;
import O0.n_2;
import O0.u_2;
import O0.w_2;

import android.app.Notification;
import android.content.Context;

import androidx.concurrent.futures.k_2;
import androidx.work.WorkerParameters;

import app.background.JobResolver;

import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;

/**
 * Worker for background tasks under the foreground notification. Nothing names the work it runs,
 * so it completes with success at once.
 */
public class BackgroundTaskWorker extends w_2 {

    public BackgroundTaskWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Q1.a_2 startWork() {
        return G.s(completer -> {
            completer.a(new u_2());
            return "BackgroundTaskWorker.startWork";
        });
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
