/*
 * Repeatedly fetches a fresh current location for one SingleLocationRequest, found by the
 * requestId input, and passes each fix to LocationRequestProcessor.deliver. It keeps going until
 * delivery stops returning DELIVERED, the same fix comes back, or the request is missing or
 * finished. startWork stores the completer and starts the first fetch. Fetch listeners run on the
 * plugin thread pool, and null results or failures are retried on a main-looper handler.
 * finishWith lets only the first result through, and onStopped cancels the in-flight fetch and any
 * pending retry.
 */
package com.dorbefen.locationmanager.workers;

import org.greenrobot.eventbus.EventBus;


import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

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
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.dorbefen.locationmanager.common.ForegroundNotificationFactory;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.SecurityExceptionEvent;
import com.dorbefen.locationmanager.location.LocationAuthorization;
import com.dorbefen.locationmanager.location.LocationRequestProcessor;
import com.dorbefen.locationmanager.location.SingleLocationRequest;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.AbstractService;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Foreground work: fetch the current device location via Google Play
 * Services and deliver it through {@link LocationRequestProcessor}.
 */
public class LocationRequestJob extends ListenableWorker {

    public static final String KEY_REQUEST_ID     = "requestId";

    /**
     * This is the duration of each single getCurrentLocation call, not a limit on the whole loop
     * of fetches.
     */
    public static final long TIMEOUT_MS          = 30_000L;
    /**
     * Fixed pause before refetching after a null fix or a fetch failure; retries have no count
     * limit.
     */
    public static final long RETRY_DELAY_MS      = 2_000L;

    // Test hook — when set, replaces the FusedLocationProviderClient call.
    public interface LocationFetcher {
        Task<Location> fetch(Context ctx, CurrentLocationRequest req, CancellationToken token);
    }

    /**
     * Volatile so a value set by a test thread is seen here; fetchCurrentLocation reads it once
     * into a local.
     */
    public static volatile LocationFetcher sFetcherForTest;

    /**
     * Set in attachCompleter before the first fetch starts, so listeners calling finishWith always
     * find it.
     */
    public Completer completer;
    /**
     * Flips to true exactly once; later finishWith calls from listeners, retries or onStopped are
     * ignored.
     */
    public final AtomicBoolean completed          = new AtomicBoolean(false);
    /**
     * One token for every fetch of this job, so a single cancel in onStopped stops whichever fetch
     * is in flight.
     */
    public final CancellationTokenSource cts      = new CancellationTokenSource();
    /**
     * Used only for delayed retries; onStopped clears all of its callbacks.
     */
    public final Handler handler                  = new Handler(Looper.getMainLooper());

    // Elapsed-realtime timestamp of the last fix handled; a repeat of it ends the request.
    // Starts at Long.MIN_VALUE so the first fix is never taken for a repeat.
    public volatile long lastElapsedNanos = Long.MIN_VALUE;

    public static void enqueue(Context context, int requestId) {
        // Work is named per request id, so jobs for different requests never share a unique name.
        WorkManager.getInstance(context).enqueueUniqueWork(uniqueName(requestId), buildWorkRequest(context, requestId));
    }

    public static String uniqueName(int requestId) {
        // For example, requestId 7 gives "location-request:7".
        return "location-request:" + requestId;
    }

    public LocationRequestJob(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableFuture startWork() {
        // getFuture calls attachCompleter at once; the string it returns becomes the future's
        // debug tag.
        return CallbackToFutureAdapter.getFuture(this::attachCompleter);
    }

    @Override
    public ListenableFuture getForegroundInfoAsync() {
        Notification notification = ForegroundNotificationFactory.createNotification(getApplicationContext());
        return CallbackToFutureAdapter.getFuture(foregroundCompleter -> provideForegroundInfo(notification, foregroundCompleter));
    }

    public static Object provideForegroundInfo(Notification notification, Completer foregroundCompleter) {
        // Uses the shared AbstractService.NOTIFICATION_ID; the third argument 0 passes no
        // foreground service type.
        foregroundCompleter.set(new ForegroundInfo(AbstractService.NOTIFICATION_ID, notification, 0));
        return "LocationRequestJob.getForegroundInfoAsync";
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // Cancelling the token abandons the pending getCurrentLocation, so its listeners are not
        // expected to fire a late delivery.
        cts.cancel();
        handler.removeCallbacksAndMessages(null);
        // If a listener already completed the work, this Failure is dropped by finishWith.
        finishWith(new Result.Failure());
    }

    public final Object attachCompleter(Completer completer) {
        this.completer = completer;
        requestCurrentLocation();
        return "[LocationRequestJob requestId="
                + getInputData().getInt(KEY_REQUEST_ID, 0)
                + " workId=" + getId() + "]";
    }

    @SuppressLint("MissingPermission")
    public final void requestCurrentLocation() {
        // Checked on every loop pass because the DELIVERED path calls back in directly from the
        // thread pool, not through the cleared handler.
        if (isStopped()) {
            finishWith(new Result.Failure());
            return;
        }
        Context ctx = getApplicationContext();
        int requestId = getInputData().getInt(KEY_REQUEST_ID, 0);
        SingleLocationRequest request = TSLocationManager.getInstance(ctx).getRequest(requestId);
        // A missing or already finished request means nothing is left to fetch, so the work ends
        // as Success, not Failure.
        if (request == null || request.isFinished()) { finishWith(new Result.Success()); return; }

        // Max update age 0 asks for a new fix instead of a cached one, and the granularity follows
        // whatever location permission the app holds.
        CurrentLocationRequest locationRequest = new CurrentLocationRequest.Builder()
                .setPriority(LocationRequestProcessor.resolvePriority(ctx))
                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                .setMaxUpdateAgeMillis(0L)
                .setDurationMillis(TIMEOUT_MS)
                .build();

        // Both listeners run on the plugin thread pool, not the main thread.
        try {
            fetchCurrentLocation(ctx, locationRequest)
                    .addOnSuccessListener(BackgroundGeolocation.getThreadPool(),
                            location -> onLocationReceived(request, ctx, requestId, location))
                    .addOnFailureListener(BackgroundGeolocation.getThreadPool(),
                            this::onLocationFailure);
        } catch (SecurityException e) {
            // A synchronous SecurityException means missing permission; it posts an event with the
            // request action and fails without retrying.
            TSLog.logger.error(TSLog.error("SecurityException while attempting to fetch location: " + e.getMessage()));
            EventBus.getDefault().post(new SecurityExceptionEvent(e, request.getAction()));
            finishWith(new Result.Failure());
        }
    }

    public final Task<Location> fetchCurrentLocation(Context ctx, CurrentLocationRequest locationRequest) {
        LocationFetcher fetcher = sFetcherForTest;
        // The test fetcher gets the same token, so onStopped cancels it too.
        if (fetcher != null) return fetcher.fetch(ctx, locationRequest, cts.getToken());

        return LocationServices.getFusedLocationProviderClient(ctx)
                .getCurrentLocation(locationRequest, cts.getToken());
    }

    public final void onLocationReceived(SingleLocationRequest request, Context ctx, int requestId, Location location) {
        // A null fix means none arrived within TIMEOUT_MS; it is retried rather than ending the
        // request.
        if (location == null) { scheduleRetry(); return; }

        TSLocationManager.materializeExtras(location);

        final long fixElapsedNanos = location.getElapsedRealtimeNanos();
        // For example, if one fix at elapsed 5_000_000_000 ns was delivered and the next fetch
        // returns the same timestamp, no newer fix exists, so the request ends.
        if (fixElapsedNanos == lastElapsedNanos) {
            // Same fix as last time: finish with the best location collected so far.
            request.finishWithBestCollected();
            finishWith(new Result.Success());
            return;
        }

        // Recorded before delivery so the next returned fix can be compared with this one.
        lastElapsedNanos = fixElapsedNanos;

        LocationRequestProcessor.Outcome outcome =
                LocationRequestProcessor.deliver(ctx, request.getAction(), requestId, location);

        // While deliveries succeed, keep fetching for the same request.
        if (outcome == LocationRequestProcessor.Outcome.DELIVERED) {
            // Refetches at once with no delay, on the thread-pool thread, for as long as
            // deliveries succeed.
            requestCurrentLocation();
            return;
        }

        // Any outcome other than DELIVERED ends the work as Success.
        finishWith(new Result.Success());
    }

    public final void onLocationFailure(Exception e) {
        TSLog.logger.warn(TSLog.warn("LocationRequestJob: getCurrentLocation failure: " + e.getMessage()));
        // Failures are retried every RETRY_DELAY_MS until WorkManager stops the work.
        scheduleRetry();
    }

    // Self-scheduling retry.
    public final void scheduleRetry() {
        // No retry is posted once the work has been stopped.
        if (isStopped()) { finishWith(new Result.Failure()); return; }
        handler.postDelayed(this::requestCurrentLocation, RETRY_DELAY_MS);
    }

    public final void finishWith(Result result) {
        // The first caller wins across the thread pool, the main looper and the stop callback.
        if (!completed.compareAndSet(false, true)) return;
        Completer c = completer;
        if (c != null) {
            try {
                // Any Throwable from set is swallowed so a late completion cannot crash the
                // calling thread.
                c.set(result);
            } catch (Throwable ignored) {}
        }
    }

    public static WorkRequest buildWorkRequest(Context ctx, int requestId) {
        RequestBuilder builder = new PeriodicRequestBuilder(LocationRequestJob.class);
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put(KEY_REQUEST_ID, requestId);
        Data input = new Data(values);
        Data.checkValueTypes(input);
        builder.getWorkSpec().input = input;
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
