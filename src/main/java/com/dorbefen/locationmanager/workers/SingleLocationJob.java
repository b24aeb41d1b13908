/*
 * One-shot fetch of the current location that ends by emitting a SingleLocationResult on
 * TSEventBus and finishing as Success. Priority, granularity, max update age, duration and
 * fallback age come from the input Data, with defaults. A null fix, a failure or a
 * SecurityException falls back to getLastLocation. That location is used only if it is no older
 * than fallbackMaxAgeMs; otherwise a null location is emitted. finishWith reports only the first
 * result, and only onStopped reports Failure.
 */
package com.dorbefen.locationmanager.workers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.location.Location;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.tasks.PeriodicRequestBuilder;
import app.tasks.RequestBuilder;
import app.tasks.WorkRequest;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.AbstractService;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.util.concurrent.atomic.AtomicBoolean;


/**
 * One-shot background work: fetch a "current location" via
 * {@link FusedLocationProviderClient#getCurrentLocation} and emit on
 * {@link com.dorbefen.locationmanager.util.TSEventBus} under id
 * {@code "singleLocation"} ({@link SingleLocationResult}).
 */
public class SingleLocationJob extends ListenableWorker {

    /**
     * buildWorkRequest copies caller extras after writing KEY_ACTION, so extras that carry any of
     * these keys set the request parameters.
     */
    public static final String KEY_ACTION              = "action";
    public static final String KEY_PRIORITY            = "priority";
    public static final String KEY_GRANULARITY         = "granularity";
    public static final String KEY_MAX_UPDATE_AGE_MS   = "maxUpdateAgeMs";
    public static final String KEY_DURATION_MS         = "durationMs";
    public static final String KEY_FALLBACK_MAX_AGE_MS = "fallbackMaxAgeMs";

    /**
     * Defaults apply per key when the input lacks it: high accuracy, fine granularity, fresh fix
     * only, a 30 s wait and a 60 s fallback window.
     */
    public static final int    DEFAULT_PRIORITY            = Priority.PRIORITY_HIGH_ACCURACY;
    public static final int    DEFAULT_GRANULARITY         = Granularity.GRANULARITY_FINE;
    public static final long   DEFAULT_MAX_UPDATE_AGE_MS   = 0L;
    public static final long   DEFAULT_DURATION_MS         = 30_000L;
    /**
     * A fallback age of 0 or below turns the getLastLocation fallback off.
     */
    public static final long   DEFAULT_FALLBACK_MAX_AGE_MS = 60_000L;

    /**
     * Stored in attachCompleter before the fetch begins, so every listener that calls finishWith
     * finds it set.
     */
    public Completer completer;
    /**
     * Lets only the first finishWith reach the completer; later calls from listeners or onStopped
     * are dropped.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Cancelled in onStopped; only the getCurrentLocation call uses this token, so an already
     * started getLastLocation is not cancelled.
     */
    public final CancellationTokenSource cts = new CancellationTokenSource();

    public static void enqueue(Context context, int action, Data extras) {
        // The unique name depends only on action, so for example action 3 always gives
        // "single-location:3", whatever the extras hold.
        WorkManager.getInstance(context).enqueueUniqueWork("single-location:" + action, buildWorkRequest(context, action, extras));
    }

    public SingleLocationJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableFuture startWork() {
        // getFuture calls attachCompleter at once; its returned string is the future's debug tag.
        return CallbackToFutureAdapter.getFuture(this::attachCompleter);
    }

    @Override
    public ListenableFuture getForegroundInfoAsync() {
        Notification notification = ForegroundNotificationFactory.createNotification(getApplicationContext());
        return CallbackToFutureAdapter.getFuture(foregroundCompleter -> provideForegroundInfo(notification, foregroundCompleter));
    }

    public static Object provideForegroundInfo(Notification notification, Completer foregroundCompleter) {
        // Shares AbstractService.NOTIFICATION_ID; the third argument 0 passes no foreground
        // service type.
        foregroundCompleter.set(new ForegroundInfo(AbstractService.NOTIFICATION_ID, notification, 0));
        return "SingleLocationJob.getForegroundInfoAsync";
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Cancelling stops a pending getCurrentLocation; a fallback already under way may still
        // emit, but its Success is then ignored.
        cts.cancel();
        finishWith(new Result.Failure());
    }

    public final Object attachCompleter(Completer completer) {
        this.completer = completer;
        // The fetch starts only after the completer is stored, so no listener can complete early
        // against a null completer.
        requestCurrentLocation();
        return "[SingleLocationJob action="
                + getInputData().getInt(KEY_ACTION, 0)
                + " workId=" + getId() + "]";
    }

    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation() {
        Data data = getInputData();
        int action = data.getInt(KEY_ACTION, 0);
        // Read once here and passed down, because the async listeners need it for the fallback age
        // check.
        final long fallbackMaxAgeMs = data.getLong(KEY_FALLBACK_MAX_AGE_MS, DEFAULT_FALLBACK_MAX_AGE_MS);

        // Each builder value comes from the input Data, falling back to the DEFAULT_ constants
        // when the key is absent.
        CurrentLocationRequest locationRequest = new CurrentLocationRequest.Builder()
                .setPriority(data.getInt(KEY_PRIORITY, DEFAULT_PRIORITY))
                .setGranularity(data.getInt(KEY_GRANULARITY, DEFAULT_GRANULARITY))
                .setMaxUpdateAgeMillis(data.getLong(KEY_MAX_UPDATE_AGE_MS, DEFAULT_MAX_UPDATE_AGE_MS))
                .setDurationMillis(data.getLong(KEY_DURATION_MS, DEFAULT_DURATION_MS))
                .build();

        FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(getApplicationContext());

        try {
            // These listeners have no executor argument, so the Tasks API runs them on the main
            // thread.
            client.getCurrentLocation(locationRequest, cts.getToken())
                    .addOnSuccessListener(location -> handleLocation(action, data, client, fallbackMaxAgeMs, location))
                    .addOnFailureListener(e -> handleCurrentLocationFailure(client, action, fallbackMaxAgeMs, data, e));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SingleLocationJob SecurityException: " + e.getMessage()));
            // Even after a SecurityException, the fallback is tried; if getLastLocation throws
            // too, its own catch emits null.
            fallbackToLastLocation(client, action, fallbackMaxAgeMs, data);
        }
    }

    public final void handleLocation(int action, Data inputExtras, FusedLocationProviderClient client,
                                     long fallbackMaxAgeMs, Location location) {
        // A non-null current fix is emitted without any age check; only a null one goes to the
        // fallback.
        if (location != null) { emitResult(action, location, inputExtras); return; }
        fallbackToLastLocation(client, action, fallbackMaxAgeMs, inputExtras);
    }

    public final void handleCurrentLocationFailure(FusedLocationProviderClient client, int action,
                                                   long fallbackMaxAgeMs, Data inputExtras, Exception e) {
        TSLog.logger.warn(TSLog.warn("SingleLocationJob: getCurrentLocation failure: " + e.getMessage()));
        fallbackToLastLocation(client, action, fallbackMaxAgeMs, inputExtras);
    }

    @SuppressLint("MissingPermission")
    public final void fallbackToLastLocation(FusedLocationProviderClient client, int action,
                                             long fallbackMaxAgeMs, Data inputExtras) {
        // For example, a fallbackMaxAgeMs of 0 emits a null location at once without calling
        // getLastLocation.
        if (fallbackMaxAgeMs <= 0L) {
            TSLog.logger.warn(TSLog.warn("SingleLocationJob: fallback disabled; emitting null location"));
            emitResult(action, null, inputExtras);
            return;
        }
        try {
            client.getLastLocation()
                    .addOnSuccessListener(loc -> {
                        if (loc == null) {
                            TSLog.logger.warn(TSLog.warn("SingleLocationJob: getLastLocation null"));
                            emitResult(action, null, inputExtras);
                        } else {
                            // Age is measured against the wall clock. With a 60_000 ms limit, a
                            // fix 60_000 ms old is accepted and one 60_001 ms old is rejected.
                            long ageMs = System.currentTimeMillis() - loc.getTime();
                            if (ageMs > fallbackMaxAgeMs) {
                                TSLog.logger.warn(TSLog.warn("SingleLocationJob: getLastLocation stale (age="
                                        + (ageMs / 1000L) + "s > " + (fallbackMaxAgeMs / 1000L) + "s)"));
                                emitResult(action, null, inputExtras);
                            } else {
                                emitResult(action, loc, inputExtras);
                            }
                        }
                    })
                    .addOnFailureListener(e -> handleLastLocationFailure(action, inputExtras, e));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("SingleLocationJob: getLastLocation SecurityException: " + e.getMessage()));
            // A fallback blocked by permission still emits, with a null location.
            emitResult(action, null, inputExtras);
        }
    }

    public final void handleLastLocationFailure(int action, Data inputExtras, Exception e) {
        TSLog.logger.error(TSLog.error("SingleLocationJob: getLastLocation failure: " + e.getMessage()));
        // Every failure path ends in an emit, so listeners always get a result, with a null
        // location when nothing usable was found.
        emitResult(action, null, inputExtras);
    }

    public final void emitResult(int action, Location location, Data inputExtras) {
        /* Populate the location's extras before emitting. */
        TSLocationManager.materializeExtras(location);

        /* Broadcast the result on the TSEventBus under "singleLocation". */
        TSEventBus.get().emit("singleLocation",
                new SingleLocationResult(action, location, inputExtras));
        // Success is reported even when the location is null; the null location in the result is
        // the only sign of failure.
        finishWith(new Result.Success());
    }

    public final void finishWith(Result result) {
        // Only the first caller reaches the completer; a repeat or a late call after onStopped
        // returns here.
        if (!completed.compareAndSet(false, true)) return;
        Completer c = completer;
        if (c != null) {
            try {
                // Any Throwable from set is swallowed so a late completion cannot crash the
                // listener thread.
                c.set(result);
            } catch (Throwable ignored) {}
        }
    }

    public static WorkRequest buildWorkRequest(Context ctx, int action, Data extras) {
        Data.Builder dataBuilder = new Data.Builder();
        // The action is written first, so an extras entry under the same key replaces it in the
        // input but not in the unique work name.
        dataBuilder.values.put(KEY_ACTION, action);
        // Null extras are allowed; the input then holds only the action, and every other key takes
        // its default.
        if (extras != null) dataBuilder.putAll(extras.values);

        RequestBuilder builder = new PeriodicRequestBuilder(SingleLocationJob.class);
        builder.getWorkSpec().input = dataBuilder.build();
        // Mark the work expedited when allowed.
        if (LocationAuthorization.canRunExpeditedWork(ctx)) {
            // Set only when LocationAuthorization allows expedited work; otherwise the work spec
            // keeps its defaults.
            builder.getWorkSpec().expedited = true;
            builder.getWorkSpec().outOfQuotaPolicy = 1;
        }
        return builder.build();
    }
}
