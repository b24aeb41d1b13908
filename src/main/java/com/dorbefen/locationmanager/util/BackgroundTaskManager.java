/*
 * Runs a named body on the SDK pool while a unique WorkManager item keeps the process alive. It
 * ends that item when the body returns or its timeout fires, whichever comes first.
 */
package com.dorbefen.locationmanager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.WorkManager;

import app.background.BackgroundTaskRunnable;
import app.tasks.PeriodicRequestBuilder;
import app.tasks.RequestBuilder;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.concurrent.atomic.AtomicBoolean;

/** Background tasks that keep the process alive while they run. */
public class BackgroundTaskManager {
    /**
     * One background task: its body runs on the SDK's pool while a {@link BackgroundTaskWorker} unique work
     * item (expedited under the foreground notification when allowed) holds the process. Its steps, as posted
     * through BackgroundTaskRunnable: kind 0 start, 1 run the body, 2 finish, 3 expire, else cancel.
     */
    public static class Task {
        public final Context context;
        public final String name;
        public final Runnable body;
        public final long timeoutMs;
        /**
         * A main-thread handler, so the expiry and the finish posted after the body both run on
         * the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable expiry = new BackgroundTaskRunnable(this, 3);
        /**
         * Set once by finish; it lets finish run only once and stops a body that has not started
         * yet from running.
         */
        private final AtomicBoolean ended = new AtomicBoolean();

        public Task(Context context, String name, Runnable body, long timeoutMs) {
            this.context = context.getApplicationContext();
            this.name = name;
            this.body = body;
            this.timeoutMs = timeoutMs;
        }

        /** Start: enqueues the worker under the task's name, arms the expiry, runs the body on the SDK's pool. */
        public void start() {
            RequestBuilder builder = new PeriodicRequestBuilder(BackgroundTaskWorker.class);
            // The work is expedited only when this check allows it; otherwise it is enqueued as
            // ordinary work.
            if (LocationAuthorization.canRunExpeditedWork(context)) {
                builder.getWorkSpec().expedited = true;
                builder.getWorkSpec().outOfQuotaPolicy = 1;
            }
            WorkManager.getInstance(context).enqueueUniqueWork(name, builder.build());
            // The expiry is armed before the body is queued, so even a body that hangs lets the
            // task end after timeoutMs.
            handler.postDelayed(expiry, timeoutMs);
            BackgroundGeolocation.getThreadPool().execute(new BackgroundTaskRunnable(this, 1));
        }

        /** Runs the body unless the task has ended, then posts the finish. */
        public void runBody() {
            try {
                if (!ended.get()) body.run();
            } finally {
                // The finish is posted even when the body throws, so the worker is always
                // cancelled.
                handler.post(new BackgroundTaskRunnable(this, 2));
            }
        }

        /** Finish (once): drops the expiry and stops the worker. */
        public void finish() {
            // Example: a body done at 2 s with a 30 s timeout finishes here and removes the
            // expiry; if the expiry fires first, the later finish post returns at this check.
            if (!ended.compareAndSet(false, true)) return;
            handler.removeCallbacks(expiry);
            WorkManager.getInstance(context).cancelUniqueWork(name);
        }

        /** Expiry: the body overran its time; the task ends. */
        public void expire() {
            // Expiry does not interrupt a body already running; it only ends the task and cancels
            // the worker.
            TSLog.logger.warn(TSLog.warn("Background task " + name + " expired after " + timeoutMs + "ms"));
            finish();
        }

        /** Cancel: the task ends; a body not yet started does not run. */
        public void cancel() {
            finish();
        }
    }
}
