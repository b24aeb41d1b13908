/*
 * Runs a location-tracking loop that switches a device between a moving and a stationary state.
 * start() builds a metrics engine and tracking filter, requests fused location updates delivered
 * by PendingIntent to SlcLocationReceiver, and subscribes listeners to the "locationUpdate" and
 * "singleLocation" event-bus topics. evaluateLocation screens fixes for duplicates, overlapping
 * accuracy circles, repeated low-accuracy "ghost" coordinates and filter rejection, while
 * processLocationUpdate tracks a motion anchor and the stationary geofence. Every committed
 * transition goes through handleMotionChange, which writes isMoving to TSConfig, restarts updates
 * for the new state and swaps between a moving EXIT geofence with a scheduled stationary check and
 * an armed stationary geofence. Ghost-located stationary transitions wait up to 30 s on the main
 * looper for a better fix. The shared fields bestLocation, motionAnchor, ghostCoordinates and
 * pendingStationary are cleared by stop().
 */
package com.dorbefen.locationmanager.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Data;

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.dorbefen.locationmanager.common.LocationJournal;
import com.dorbefen.locationmanager.common.StationaryStateTracker;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.GeoState;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.event.LocationFilterEvent;
import com.dorbefen.locationmanager.event.LocationUpdate;
import com.dorbefen.locationmanager.event.SingleLocationResult;
import com.dorbefen.locationmanager.geofence.StationaryGeofenceMonitor;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;
import com.dorbefen.locationmanager.util.TSEventBus;
import com.dorbefen.locationmanager.util.Util;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

import org.json.JSONException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One shared instance is expected, obtained through getInstance. Most fields are public and
 * mutable, so any change to them outside these methods bypasses the restart and cleanup logic
 * below.
 */
public class SlcLocationProvider {

    /** Stationary check one-shot action. */
    public static final String ACTION_STATIONARY_CHECK =
            "SLC_STATIONARY_CHECK";

    /**
     * Capacity of ghostCoordinates. When it is full, evaluateLocation evicts the oldest key before
     * adding a new one, so with 20 slots the 21st recorded ghost pushes out the first, which can
     * then no longer be recognised.
     */
    public static final int    MAX_GHOST_HISTORY          = 20;

    /**
     * Horizontal accuracy in metres. Fixes worse than this become ghost candidates. Fixes better
     * than this can resolve a pending-stationary state or re-anchor the stationary geofence.
     */
    public static final float DEFAULT_ACCURACY_THRESHOLD   = 150.0f;
    /**
     * Requested update interval. Together with FASTEST_INTERVAL_MS (10 s) and MAX_WAIT_TIME_MS (60
     * s), updates may arrive in batches of up to a minute.
     */
    public static final long      LOCATION_INTERVAL_MS      = 30_000L;
    /**
     * Floor applied only by scheduleStationaryCheck. checkStationaryBackstop uses its own 5-minute
     * floor on the same stopTimeout setting.
     */
    public static final long      MIN_STOP_TIMEOUT_MINUTES  = 20L;

    // ── Extras ────────────────────────────────────────────────────────────────

    public static final String EXTRA_IS_MOVING               = "isMoving"; // Maps to java.lang.Boolean
    /**
     * onSingleLocationEvent defaults a missing or non-Boolean persist to false, while a missing
     * isMoving defaults to true.
     */
    public static final String EXTRA_PERSIST                 = "persist";   // Maps to java.lang.Boolean

    // Request codes for the SLC PendingIntents.
    public static final int   MOVING_GEOFENCE_REQUEST_CODE        = 2;
    /**
     * The two PendingIntents use different request codes and different data URIs, so removing
     * location updates never removes the moving geofence registration, and the reverse also holds.
     */
    public static final int   LOCATION_REQUEST_CODE               = 0;
    /**
     * Request id of the single geofence built by startMovingGeofence. It is removed by
     * PendingIntent, not by this id.
     */
    public static final String MOVING_GEOFENCE_ID             =
            "tslocationmanager:slc:moving";

    // ── Defaults ──────────────────────────────────────────────────────────────

    public static final int   DEFAULT_PRIORITY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Also acts as a floor: configureFromGeoState never sets distanceFilter below 250 m.
     */
    public static final float DEFAULT_DISTANCE_FILTER      = 250f;
    /**
     * Used whenever the configured stationaryRadius is zero or negative.
     */
    public static final float DEFAULT_STATIONARY_RADIUS   = 150f;
    /**
     * The application context, so the process-wide singleton does not keep a shorter-lived context
     * alive.
     */
    public final Context                       context;
    /**
     * start and stop flip this with compareAndSet, so each runs its setup or teardown once per
     * cycle even when called repeatedly.
     */
    public final AtomicBoolean                 running = new AtomicBoolean(false);
    /**
     * Passed straight to LocationRequest.setPriority. Changing it through setPriority while
     * running re-registers updates.
     */
    public int   priority       = DEFAULT_PRIORITY;
    /**
     * Metres. It serves three roles: the smallest displacement requested only while stationary,
     * the moving-geofence radius, and the distance argument to the metrics engine.
     */
    public float distanceFilter = DEFAULT_DISTANCE_FILTER;

    /**
     * fallbackToLastLocation accepts a last-known fix only if it is at most 60 s old. Older fixes
     * change isMoving without a motion-change event.
     */
    public static final long MAX_FIX_AGE_MS = 60_000L;
    /**
     * FIFO of "lat,lon" strings taken from accepted fixes worse than 150 m. Matching is by exact
     * string, so a repeat must have identical latitude and longitude doubles.
     */
    public final ArrayDeque<String> ghostCoordinates = new ArrayDeque<>(MAX_GHOST_HISTORY);
    /**
     * Stationary transitions from the single-location job are rejected when their fix is older
     * than 5 minutes.
     */
    public static final long STALE_FIX_AGE_MS = 300_000L;
    /**
     * How long the main-thread handler waits before committing a pending-stationary state with the
     * fallback location.
     */
    public static final long PENDING_STATIONARY_TIMEOUT_MS = 30_000L;
    public static final long FASTEST_INTERVAL_MS = 10_000L;
    public static final long MAX_WAIT_TIME_MS = 60_000L;

    /**
     * Position from which movement beyond the stationary radius is measured while moving. It is
     * set to null on a stationary commit, so the first moving fix after that becomes the new
     * anchor.
     */
    public volatile Location motionAnchor;


    /**
     * Tokens returned by TSEventBus.on. stop needs them to unsubscribe and nulls them afterwards.
     */
    public String locationUpdateSubscription;
    public String singleLocationSubscription;
    /**
     * Created on each start, so metrics from an earlier session do not carry over. Before the
     * first start both are null, and evaluateLocation then accepts every non-null fix unscreened.
     */
    public LocationMetricsEngine metricsEngine;
    public LocationFilter        locationFilter;

    /**
     * Fallback position for stationary transitions that lack a fresh fix. evaluateLocation
     * replaces it only with a more accurate fix, while handleMotionChange overwrites it with any
     * non-ghost location regardless of accuracy.
     */
    public volatile Location bestLocation;

    /**
     * Bound to the main looper, so the pending-stationary timeout always runs on the main thread.
     */
    public final Handler                       handler              = new Handler(Looper.getMainLooper());
    /**
     * True between a ghost-located stationary request and either its resolution by an accurate
     * fix, its cancellation by movement or motion-start, or its timeout commit.
     */
    public volatile boolean                   pendingStationary    = false
            ;

    /**
     * Kept so cancelPendingStationary can remove exactly the Runnable that was posted.
     */
    public Runnable pendingStationaryTimeout;

    /**
     * Centre of the current moving geofence. It is the second-choice fallback after bestLocation
     * and is cleared on a stationary commit.
     */
    public volatile Location movingGeofenceCenter;

    public final StationaryGeofenceMonitor stationaryMonitor;

    /**
     * Lazily set by getInstance. It is volatile, so a thread that reads it outside the
     * synchronized method sees a fully published reference.
     */
    public static volatile SlcLocationProvider sharedInstance;

    // ── Singleton ─────────────────────────────────────────────────────────────

    public SlcLocationProvider(Context context) {
        this.context          = context.getApplicationContext();
        this.stationaryMonitor = new StationaryGeofenceMonitor(
                this.context, StationaryGeofenceMonitor.STATIONARY_GEOFENCE_ID);
    }

    /**
     * The first caller's context builds the instance. The context passed by later callers is
     * ignored.
     */
    public static synchronized SlcLocationProvider getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new SlcLocationProvider(context);
        }
        return sharedInstance;
    }

    // ── Start / Stop ──────────────────────────────────────────────────────────

    public void start() {
        if (!running.compareAndSet(false, true)) {
            TSLog.logger.debug("SlcLocationProvider already running");
            return;
        }

        // Reading the config here means filter settings changed after start only reach the filter
        // on the next start.
        TSConfig config = TSConfig.getInstance(context);

        metricsEngine = new LocationMetricsEngine(config.geo().filter);
        locationFilter = new LocationFilter(LocationFilter.Type.Tracking);
        locationFilter.configure(config);
        locationFilter.setPolicy(LocationFilterPolicy.Conservative);
        locationFilter.setAccuracyThreshold(0.0);

        // If registration throws a SecurityException, the flag is rolled back so a later start can
        // retry. No bus subscriptions are made in that case.
        if (!startLocationUpdates()) {
            running.set(false);
            return;
        }

        // Listener index 0 is bound to location updates and 1 to single-location results.
        // Subscribing happens only after updates were registered successfully.
        locationUpdateSubscription = TSEventBus.get().on(
                "locationUpdate", new SlcLocationProviderListener(this, 0));
        singleLocationSubscription = TSEventBus.get().on(
                "singleLocation", new SlcLocationProviderListener(this, 1));
    }

    /**
     * In-memory state is cleared only when the instance was actually running. The platform-side
     * teardown after the if block runs on every call, so it also removes registrations matching
     * the same PendingIntents.
     */
    public void stop() {
        if (running.compareAndSet(true, false)) {
            TSLog.logger.info(TSLog.off("SlcLocationProvider"));

            if (locationUpdateSubscription != null) {
                TSEventBus.get().off("locationUpdate", locationUpdateSubscription);
                locationUpdateSubscription = null;
            }
            if (singleLocationSubscription != null) {
                TSEventBus.get().off("singleLocation", singleLocationSubscription);
                singleLocationSubscription = null;
            }

            if (metricsEngine    != null)
                metricsEngine.reset();
            if (locationFilter   != null)
                locationFilter.reset();
            // Cancelling before clearing bestLocation removes any queued timeout, so a stationary
            // commit cannot fire after stop with a stale fallback.
            cancelPendingStationary();
            bestLocation        = null;
            movingGeofenceCenter = null;
            ghostCoordinates.clear();
        }

        stopLocationUpdates();
        // Disarm (not disable) the stationary geofence on stop.
        stationaryMonitor.disarm();
        removeMovingGeofence();
        TSScheduleManager.getInstance(context).cancelOneShot(ACTION_STATIONARY_CHECK);
        // Runs last so the tracker leaves the stationary state only after geofences and the
        // scheduled check are torn down.
        StationaryStateTracker.exit(context);
    }

    // ── Configuration ─────────────────────────────────────────────────────────

    public void configureFromGeoState(GeoState geo) {
        // Example: geo.distanceFilter 10 becomes 250, and 400 stays 400. Each setter restarts
        // updates only if its value actually changed, so changing both can re-register updates
        // twice.
        int   incomingPriority = geo.androidDesiredAccuracy();
        float incomingDf       = Math.max(geo.distanceFilter, DEFAULT_DISTANCE_FILTER);
        setPriority(incomingPriority);
        setDistanceFilter(incomingDf);
    }

    /**
     * Returns the distance-filter value to pass to {@link LocationRequest}.
     * <p>
     * When the SDK is moving, we always use {@code 0} so every location is
     * delivered.
     * <p>
     * When stationary, {@link #distanceFilter} is applied.
     */
    public final float getEffectiveDistanceFilter() {
        // Reads isMoving at call time, so it must run after TSConfig.setIsMoving for the new state
        // to take effect. handleMotionChange respects this order.
        TSConfig config = TSConfig.getInstance(context);
        return config.getIsMoving() ? 0f : distanceFilter;
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public int    getPriority()       { return priority; }
    public float  getDistanceFilter() { return distanceFilter; }

    /** Set the distance-filter threshold in metres and reapply if running. */
    public void setDistanceFilter(float distanceFilter) {
        // Exact float comparison: setting the same value again does nothing and does not restart
        // updates.
        if (this.distanceFilter != distanceFilter) {
            this.distanceFilter = distanceFilter;
            if (running.get())
                startLocationUpdates();
        }
    }

    /**
     * Same change-only restart rule as setDistanceFilter.
     */
    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            if (running.get())
                startLocationUpdates();
        }
    }

    // ── Motion-change handler ─────────────────────────────────────────────────

    /**
     * Requests a motion-state change using a fresh current location, persisting
     * the resulting location.
     */
    public void requestMotionChange(boolean isMoving, TSCallback successBlock) {
        // Defaults persist to true.
        requestMotionChange(isMoving, true, successBlock);
    }

    /**
     * Re-applies the persisted isMoving state using a fresh location, without a callback.
     */
    public void resumeMotionState(boolean persist) {
        // Passes a null callback, so postCallback returns immediately on every path.
        requestMotionChange(TSConfig.getInstance(context).getIsMoving(), persist, null);
    }

    /**
     * Overload that allows the caller to specify whether the resulting motion-change
     * location should be persisted.
     *
     * @param isMoving target motion state.
     * @param persist  {@code true} to persist the location to the database.
     * @param successBlock optional callback, posted to the UI thread on completion.
     */
    @SuppressLint("MissingPermission")
    public void requestMotionChange(boolean isMoving, boolean persist, TSCallback successBlock) {
        final FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(context);

        // The token is passed to the request but is not cancelled here. The 30 s duration is what
        // bounds the wait.
        final CancellationTokenSource cts = new CancellationTokenSource();

        //   PRIORITY_HIGH_ACCURACY  — demand a hardware GPS fix, not a cell/wifi estimate.
        //   MAX_AGE=0               — reject any cached location.
        //   duration=30_000 ms      — give up if no fix within 30 s.
        CurrentLocationRequest freshLocationRequest =
                new CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                        .setGranularity(Granularity.GRANULARITY_FINE)
                        .setMaxUpdateAgeMillis(0)
                        .setDurationMillis(30_000L)
                        .build();

        try {
            // One listener object is registered for both success and failure of the same task.
            SlcLocationFetchListener listener =
                    new SlcLocationFetchListener(this, client, persist, isMoving, successBlock);
            client.getCurrentLocation(freshLocationRequest, cts.getToken())
                  .addOnSuccessListener(listener)
                  .addOnFailureListener(listener);
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error(
                    "SlcLocationProvider.requestMotionChange SecurityException: "
                            + e.getMessage()));
            // Only a synchronous SecurityException lands here. fallbackToLastLocation catches its
            // own SecurityException, so this path still ends in a callback.
            fallbackToLastLocation(client, isMoving, persist, successBlock);
        }
    }

    /**
     * Handles the {@code getCurrentLocation} result; falls back to
     * {@code getLastLocation()} when {@code freshLocation} is {@code null}.
     */
    public final void onCurrentLocation(boolean isMoving, boolean persist, TSCallback successBlock, FusedLocationProviderClient client, Location freshLocation) {
        // A null result is a normal outcome of getCurrentLocation, not an exception, so it takes
        // the same fallback as a failure.
        if (freshLocation != null) {
            handleMotionChange(freshLocation, isMoving, persist);
            postCallback(successBlock);
        } else {
            TSLog.logger.warn(TSLog.warn(
                    "SlcLocationProvider.requestMotionChange: getCurrentLocation returned null; "
                            + "falling back to getLastLocation"));
            fallbackToLastLocation(client, isMoving, persist, successBlock);
        }
    }

    /**
     * Logs the {@code getCurrentLocation} failure and falls back to
     * {@code getLastLocation()} on the same {@code client}.
     */
    public final void onCurrentLocationFailure(
            FusedLocationProviderClient client, boolean isMoving, boolean persist,
            TSCallback successBlock, Exception e) {
        TSLog.logger.warn(TSLog.warn(
                "SlcLocationProvider.requestMotionChange: getCurrentLocation failure: "
                        + e.getMessage() + "; falling back to getLastLocation"));
        // Same fallback as a null result, so a failure still updates isMoving and the callback
        // still fires.
        fallbackToLastLocation(client, isMoving, persist, successBlock);
    }

    /**
     * Falls back to {@code getLastLocation()}.
     * A fresh last location routes to {@code handleMotionChange} with its real {@code persist}
     * value; a stale or missing location and any failure set {@code isMoving} directly
     * without an event.
     */
    @SuppressLint("MissingPermission")
    public final void fallbackToLastLocation(
            FusedLocationProviderClient client,
            boolean isMoving,
            boolean persist,
            TSCallback successBlock) {

        // Every branch, including both failure paths, ends in postCallback, so the caller's
        // callback runs even when no location was found.
        try {
            client.getLastLocation()
                    .addOnSuccessListener(lastLocation -> {
                        if (lastLocation != null) {
                            // Example: a fix taken 45 s ago is 45,000 ms old and goes to
                            // handleMotionChange. A fix 90 s old exceeds 60,000 ms and only sets
                            // isMoving.
                            long ageMs = System.currentTimeMillis() - lastLocation.getTime();
                            if (ageMs > MAX_FIX_AGE_MS) {
                                TSLog.logger.warn(TSLog.warn(
                                        "SlcLocationProvider.requestMotionChange: getLastLocation "
                                                + "stale (age=" + (ageMs / 1000) + "s); isMoving state updated without event"));
                                // Setting isMoving alone skips handleMotionChange entirely: no
                                // geofence swap, no update restart, no stationary check
                                // scheduling, and no processed location.
                                TSConfig.getInstance(context).setIsMoving(isMoving);
                            } else {
                                handleMotionChange(lastLocation, isMoving, persist);
                            }
                        } else {
                            TSLog.logger.warn(TSLog.warn(
                                    "SlcLocationProvider.requestMotionChange: no location available; "
                                            + "isMoving state updated without event"));
                            TSConfig.getInstance(context).setIsMoving(isMoving);
                        }
                        postCallback(successBlock);
                    })
                    .addOnFailureListener(e -> {
                        TSLog.logger.error(TSLog.error(
                                "SlcLocationProvider.requestMotionChange: getLastLocation failure: "
                                        + e.getMessage()));
                        TSConfig.getInstance(context).setIsMoving(isMoving);
                        postCallback(successBlock);
                    });
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error(
                    "SlcLocationProvider.requestMotionChange: getLastLocation SecurityException: "
                            + e.getMessage()));
            TSConfig.getInstance(context).setIsMoving(isMoving);
            postCallback(successBlock);
        }
    }

    // ── Event listeners ───────────────────────────────────────────────────────

    public final void onLocationEvent(Object event) {
        // Events of any other type are ignored silently.
        if (!(event instanceof LocationUpdate)) return;
        processLocationUpdate(((LocationUpdate) event).location);
    }

    /**
     * Handles stationary check SingleLocationResult events.
     * <p>
     * A stationary transition whose fix is older than {@link #STALE_FIX_AGE_MS}
     * is rejected and the stationary check is rescheduled; otherwise the result is
     * handed to {@link #handleMotionChange}.
     */
    public final void onSingleLocationEvent(Object event) {
        if (!(event instanceof SingleLocationResult)) {
            return;
        }

        SingleLocationResult result =
                (SingleLocationResult) event;

        // Action 1 is the code that checkStationaryBackstop and onStationaryCheck pass to
        // SingleLocationJob.enqueue. Results for other actions, or arriving after stop, are
        // dropped.
        if (!running.get() || result.action != 1) return;

        Object isMovingValue = result.inputData.values.get(EXTRA_IS_MOVING);
        // A missing or non-Boolean value falls back to TRUE, so a malformed payload is treated as
        // a motion-start request.
        boolean isMoving = (Boolean) (isMovingValue instanceof Boolean ? isMovingValue : Boolean.TRUE);
        Object persistValue = result.inputData.values.get(EXTRA_PERSIST);
        boolean persist  = (Boolean) (persistValue instanceof Boolean ? persistValue : Boolean.FALSE);

        // ── Stale-fix guard ───────────────────────────────────────────────
        if (!isMoving && result.location != null) {
            // Only stationary requests that carry a location are aged. A null location passes
            // through to handleMotionChange, which applies its own fallback.
            long fixAgeMs = System.currentTimeMillis() - result.location.getTime();
            // Example: a fix 360 s old is over 300 s and is rejected. A fix 200 s old is accepted.
            if (fixAgeMs > STALE_FIX_AGE_MS) {
                TSLog.logger.warn(TSLog.warn(
                        "SLC stationary check: rejecting stale fix"
                        + " (age=" + (fixAgeMs / 1000) + "s"
                        + " > " + (STALE_FIX_AGE_MS / 1000) + "s)"
                        + " — rescheduling"));
                // Instead of committing, the check is re-armed for at least 20 minutes.
                scheduleStationaryCheck();
                return;
            }
        }

        // All other cases: delegate to handleMotionChange.
        handleMotionChange(result.location, isMoving, persist);
    }

    /**
     * Stationary backstop, run when a fix is rejected as noise.
     * <p>
     * Only acts while running and {@code isMoving == true}: if the most recent
     * accepted location is older than {@code stopTimeout} (minimum 5 minutes),
     * enqueues {@code isMoving=false, persist=true}.
     */
    public final void checkStationaryBackstop() {
        // Called from evaluateLocation on each noise rejection. It is a cheap no-op unless running
        // and moving.
        if (!running.get()) return;

        TSConfig config = TSConfig.getInstance(context);
        if (!config.getIsMoving()) return;

        // Only the first returned element is examined. An empty result means the backstop never
        // fires.
        ArrayList<Location> accepted =
                LocationJournal.getInstance(context)
                        .getRecent(86_400_000L, 1);

        if (accepted.isEmpty()) return;

        // Example: stopTimeout 3 gives 5 × 60,000 = 300,000 ms, and stopTimeout 10 gives 600,000
        // ms.
        long stopTimeoutMs = Math.max(config.geo().stopTimeout, 5L) * 60_000L;

        long ageMs = System.currentTimeMillis() - accepted.get(0).getTime();
        // Fires only once the newest journal entry is at least stopTimeoutMs old.
        if (ageMs < stopTimeoutMs) return;
        TSLog.logger.info(TSLog.notice(
                "SLC stationary backstop: no accepted movement in "
                + (ageMs / 60_000L) + "min (journal stale)"
                + " — transitioning to stationary"));

        // Uses the same keys that onSingleLocationEvent reads, with values that request a
        // persisted stationary transition.
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put(EXTRA_IS_MOVING, Boolean.FALSE);
        values.put(EXTRA_PERSIST,   Boolean.TRUE);
        Data inputData = new Data(values);
        Data.checkValueTypes(inputData);
        SingleLocationJob.enqueue(context, 1, inputData);
    }

    /**
     * Filters an incoming location against duplicate, overlapping-accuracy and
     * ghost-coordinate noise and the tracking filter. Returns {@code false} if the
     * location is rejected.
     */
    public boolean evaluateLocation(Location location) {
        // A null location counts as rejected.
        if (location == null) {
            return false;
        }
        // Each field is read once into a local, so the same engine and filter are used for the
        // whole evaluation.
        LocationMetricsEngine engine = metricsEngine;
        LocationFilter filter = locationFilter;
        if (engine != null && filter != null) {
            // Metrics compare this fix against bestLocation. On the first fix bestLocation is
            // null, and the noise checks below are skipped.
            LocationMetrics metrics = engine.computeFor(location, bestLocation, distanceFilter);
            if (bestLocation != null) {
                float accuracyCurrent = metrics.accuracyCurrent;
                // Both accuracies must be positive. Otherwise the duplicate and overlap checks are
                // skipped and only the ghost and filter checks apply.
                if (accuracyCurrent > 0f) {
                    float accuracyPrev = metrics.accuracyPrev;
                    if (accuracyPrev > 0f) {
                        // A raw distance of exactly zero from bestLocation is treated as a
                        // duplicate fix.
                        if (metrics.raw == 0.0) {
                            TSLog.logger.debug(TSLog.warn("SLC NOISE (exact duplicate, raw=0): hAcc="
                                    + String.format("%.1f", metrics.accuracyCurrent) + "m"));
                            checkStationaryBackstop();
                            return false;
                        }
                        // Example: accuracies 20 m and 30 m give a ratio of 1.5 and sumRadii of
                        // 50. A raw distance of 40 m is rejected as noise, while 60 m passes.
                        // Accuracies 5 m and 80 m give a ratio of 16, so the overlap test does not
                        // apply.
                        double accuracyRatio = Math.max(accuracyCurrent, accuracyPrev)
                                / Math.min(metrics.accuracyCurrent, metrics.accuracyPrev);
                        double sumRadii = metrics.accuracyCurrent + metrics.accuracyPrev;
                        if (accuracyRatio < 10.0 && metrics.raw < sumRadii) {
                            TSLog.logger.debug(TSLog.warn("SLC NOISE (overlapping accuracy circles): raw="
                                    + String.format("%.1f", metrics.raw) + "m < sumRadii="
                                    + String.format("%.1f", sumRadii) + "m (hAccs "
                                    + String.format("%.1f/%.1f", metrics.accuracyCurrent, metrics.accuracyPrev)
                                    + ")"));
                            checkStationaryBackstop();
                            return false;
                        }
                    }
                }
            }
            // Must be built exactly like the key in isGhostCoordinate, or ghost lookups stop
            // matching.
            String key = location.getLatitude() + "," + location.getLongitude();
            // Rejected only when the fix is worse than 150 m and its key was recorded before.
            // Unlike the two noise rejections above, this path does not run the backstop.
            if (location.getAccuracy() > DEFAULT_ACCURACY_THRESHOLD && ghostCoordinates.contains(key)) {
                TSLog.logger.warn(TSLog.warn("SLC NOISE (ghost coordinate, seen before): " + key
                        + ", hAcc=" + String.format("%.1f", location.getAccuracy()) + "m"));
                return false;
            }
            // Reached only by fixes that survived the noise and ghost checks.
            LocationFilterResult result = filter.evaluate(metrics);
            if (result.decision == LocationFilterResult.Decision.REJECTED) {
                TSLog.logger.warn(TSLog.warn("SLC REJECTED: " + location + " metrics=" + metrics + " → " + result));
                try {
                    // Rejections are also reported as a location-filter event that carries the
                    // configured tracking accuracy threshold. A JSON failure is logged and the fix
                    // stays rejected.
                    EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_LOCATIONFILTER,
                            new LocationFilterEvent(LocationEvent.buildWithTSLocation(new TSLocation(context,
                                    TSLocation.TYPE_TRACKING, location)), result.reason,
                                    TSConfig.getInstance(context).geo().filter.trackingAccuracyThreshold, null));
                } catch (JSONException e) {
                    TSLog.logger.error(TSLog.error("locationfilter event: " + e.getMessage()));
                }
                return false;
            }
            // Keeps the most accurate accepted fix. Example: bestLocation at 25 m is replaced by a
            // 12 m fix, but not by a 40 m fix.
            if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
            // Remember low-accuracy coordinates so repeats can be recognised as ghosts.
            if (location.getAccuracy() > DEFAULT_ACCURACY_THRESHOLD) {
                if (ghostCoordinates.size() >= MAX_GHOST_HISTORY) {
                    ghostCoordinates.pollFirst();
                }
                ghostCoordinates.addLast(key);
                TSLog.logger.debug(TSLog.notice("SLC ghost candidate recorded: " + key
                        + ", hAcc=" + String.format("%.1f", location.getAccuracy()) + "m"));
            }
        }
        // Also returned when the engine or filter is null, meaning before start has ever run.
        return true;
    }

    /** Fired by the stationary check one-shot: while moving, enqueues a stationary transition. */
    public void onStationaryCheck() {
        // If the device is already stationary, the fired check does nothing and is not
        // rescheduled.
        if (!TSConfig.getInstance(context).getIsMoving()) {
            return;
        }
        TSLog.logger.info(TSLog.notice("SLC stationary check — transitioning to stationary"));
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        values.put(EXTRA_IS_MOVING, Boolean.FALSE);
        values.put(EXTRA_PERSIST,   Boolean.TRUE);
        Data inputData = new Data(values);
        Data.checkValueTypes(inputData);
        SingleLocationJob.enqueue(context, 1, inputData);
    }

    /**
     * Schedules the one-shot stationary check.
     * Fires after {@code stopTimeout} minutes (minimum {@link #MIN_STOP_TIMEOUT_MINUTES});
     * nothing is scheduled when {@code stopTimeout <= 0}.
     */
    public final void scheduleStationaryCheck() {
        // Cancelling first keeps at most one check outstanding. It also means stopTimeout <= 0
        // clears any earlier check without arming a new one.
        TSScheduleManager scheduleManager = TSScheduleManager.getInstance(context);
        scheduleManager.cancelOneShot(ACTION_STATIONARY_CHECK);

        TSConfig config = TSConfig.getInstance(context);
        long stopTimeoutMin = config.geo().stopTimeout;
        if (stopTimeoutMin <= 0L) return;

        // Example: stopTimeout 5 becomes max(5, 20) = 20 minutes, or 1,200,000 ms. stopTimeout 30
        // gives 1,800,000 ms.
        long delayMs = Math.max(stopTimeoutMin, MIN_STOP_TIMEOUT_MINUTES) * 60L * 1000L;
        scheduleManager.oneShot(ACTION_STATIONARY_CHECK, delayMs, true);
    }

    public final void stopLocationUpdates() {
        FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(context);
        // Removal is matched by the PendingIntent, so it succeeds whether or not updates were
        // registered.
        client.removeLocationUpdates(getPendingIntent(context));
    }

    @SuppressLint("MissingPermission")
    public final boolean startLocationUpdates() {
        // Removing first turns each call into a replacement of the previous request rather than a
        // second registration.
        stopLocationUpdates();

        FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(context);

        // The smallest displacement is 0 while moving and distanceFilter while stationary, so the
        // request changes with each motion transition.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(priority)
                .setSmallestDisplacement(getEffectiveDistanceFilter())
                .setInterval(LOCATION_INTERVAL_MS)
                .setFastestInterval(FASTEST_INTERVAL_MS)
                .setMaxWaitTime(MAX_WAIT_TIME_MS);

        try {
            TSLog.logger.info(TSLog.on("SlcLocationProvider "
                    + priorityName(priority) + " df=" + getEffectiveDistanceFilter() + "m"));
            // The returned task is not observed, so true means only that the call did not throw.
            client.requestLocationUpdates(locationRequest, getPendingIntent(context));
            return true;
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error(
                    "SlcLocationProvider.requestLocationUpdates SecurityException: "
                            + e.getMessage()));
            return false;
        }
    }

    // ── Location update handler ───────────────────────────────────────────────

    /**
     * While moving, tracks the motion anchor (restarting the stationary check when the
     * device leaves the stationary radius) and resolves or cancels a pending-stationary
     * state. While stationary, re-anchors the stationary geofence on a more accurate fix.
     */
    public final void processLocationUpdate(Location location) {
        if (location == null) return;

        // While moving, the pending-stationary branch and the anchor branch are exclusive. While
        // stationary, only a geofence re-anchor can happen.
        boolean isMoving = TSConfig.getInstance(context).getIsMoving();
        if (isMoving) {
            if (pendingStationary) {
                // A fix better than 150 m resolves the pending state by committing stationary at
                // that fix. It always persists, regardless of the persist value given to
                // startPendingStationary.
                if (location.hasAccuracy() && location.getAccuracy() < DEFAULT_ACCURACY_THRESHOLD) {
                    cancelPendingStationary();
                    TSLog.logger.debug(TSLog.notice(
                            "SlcLocationProvider.onLocationUpdate: pending-stationary resolved hAcc="
                                    + String.format("%.1f", location.getAccuracy()) + "m @ "
                                    + location.getLatitude() + "," + location.getLongitude()));
                    handleMotionChange(location, false, true);
                    return;
                }
                float stationaryRadius = TSConfig.getInstance(context).geo().stationaryRadius;
                float radius = (stationaryRadius <= 0f) ? DEFAULT_STATIONARY_RADIUS : stationaryRadius;
                // Movement beyond the radius cancels the pending state, and the device stays
                // moving. Without an anchor, or inside the radius, the pending state simply
                // continues until its timeout.
                if (motionAnchor != null && location.distanceTo(motionAnchor) > radius) {
                    cancelPendingStationary();
                    TSLog.logger.debug(TSLog.notice(
                            "SlcLocationProvider.onLocationUpdate: pending-stationary cancelled — movement detected ("
                                    + String.format("%.0f", location.distanceTo(motionAnchor)) + "m)"));
                    return;
                }
            } else {
                Location anchor = motionAnchor;
                // The first moving fix after a stationary commit becomes the anchor and starts the
                // stop-timeout countdown.
                if (anchor == null) {
                    motionAnchor = location;
                    scheduleStationaryCheck();
                    return;
                }
                float stationaryRadius = TSConfig.getInstance(context).geo().stationaryRadius;
                float radius = (stationaryRadius <= 0f) ? DEFAULT_STATIONARY_RADIUS : stationaryRadius;
                // Example: with a 150 m radius, a fix 200 m from the anchor re-anchors and
                // restarts the countdown. A fix 100 m away changes nothing, so the countdown from
                // the last anchor keeps running.
                if (location.distanceTo(anchor) > radius) {
                    motionAnchor = location;
                    scheduleStationaryCheck();
                    return;
                }
            }
        } else {
            // Re-anchors only for a fix under 150 m that is at least 1 m better than the current
            // centre. Example: with a centre at 40 m, a 39.5 m fix is ignored, while a 30 m fix
            // re-arms the geofence.
            Location center = stationaryMonitor.getCenter();
            if (center != null && location.hasAccuracy() && location.getAccuracy() < DEFAULT_ACCURACY_THRESHOLD
                    && location.getAccuracy() < center.getAccuracy() - 1.0f) {
                TSLog.logger.debug(TSLog.notice(
                        "SlcLocationProvider.onLocationUpdate: stationary geofence re-anchored hAcc "
                                + String.format("%.1f", center.getAccuracy()) + "m → "
                                + String.format("%.1f", location.getAccuracy()) + "m @ "
                                + location.getLatitude() + "," + location.getLongitude()));
                // Disarming before arming replaces the stationary geofence instead of leaving the
                // old centre registered.
                stationaryMonitor.disarm();
                stationaryMonitor.arm(location);
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }
    }

    // ── Moving-geofence helpers ───────────────────────────────────────────────

    /** PendingIntent delivering moving-geofence transitions to {@link SlcLocationReceiver}. */
    public static PendingIntent getMovingGeofencePendingIntent(Context context) {
        // The data URI and request code keep this PendingIntent distinct from getPendingIntent's,
        // even though both target the same receiver.
        Intent intent = new Intent(context, SlcLocationReceiver.class);
        intent.setData(Uri.parse("tslocationmanager://location/slc-moving"));
        return PendingIntent.getBroadcast(context, MOVING_GEOFENCE_REQUEST_CODE, intent,
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** PendingIntent delivering SLC location updates to {@link SlcLocationReceiver}. */
    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, SlcLocationReceiver.class);
        intent.setData(Uri.parse("tslocationmanager://location/slc"));
        return PendingIntent.getBroadcast(context, LOCATION_REQUEST_CODE, intent,
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Arms a moving geofence (EXIT-only, never expiring) centred on {@code location}
     * with radius {@link #distanceFilter}.
     */
    @SuppressLint("MissingPermission")
    public void startMovingGeofence(Location location) {
        // The centre is recorded before registration, so maybeRecenterMovingGeofence measures from
        // it even if registration then throws.
        if (location == null) return;
        movingGeofenceCenter = location;

        TSLog.logger.debug(TSLog.on("SLC moving geofence @ "
                + location.getLatitude() + "," + location.getLongitude()
                + " radius=" + distanceFilter + "m"));

        // Its radius equals distanceFilter, which is at least 250 m when set through
        // configureFromGeoState.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(MOVING_GEOFENCE_ID)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), distanceFilter)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        // An initial trigger of 0 requests no initial transition, so registering while already
        // inside the circle does not fire at once.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .addGeofence(geofence)
                .setInitialTrigger(0)
                .build();

        GeofencingClient client = LocationServices.getGeofencingClient(context.getApplicationContext());
        try {
            // Removing first makes each call replace the single moving geofence.
            client.removeGeofences(getMovingGeofencePendingIntent(context));
            client.addGeofences(request, getMovingGeofencePendingIntent(context));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error(
                    "SlcLocationProvider.startMovingGeofence SecurityException: "
                            + e.getMessage()));
        }
    }

    /**
     * Re-centres the moving geofence to {@code newCentre} if the device has moved
     * at least half the radius ({@code distanceFilter / 2}) from the last centre
     * while isMoving=true.
     */
    public void maybeRecenterMovingGeofence(Location newCentre) {
        // Acts only while moving and after a moving geofence has been started.
        if (newCentre == null) return;

        TSConfig config = TSConfig.getInstance(context);
        if (!config.getIsMoving()) return;

        Location lastCentre = movingGeofenceCenter;
        if (lastCentre == null) return;

        // Example: with distanceFilter 250, halfRadius is 125. A move of 130 m re-centres, a move
        // of exactly 125 m also re-centres, and a move of 100 m does not.
        float halfRadius = distanceFilter / 2f;
        float dist       = newCentre.distanceTo(lastCentre);

        if (!(dist < halfRadius)) {
            TSLog.logger.debug(TSLog.notice("SLC passive re-center: d="
                    + String.format("%.1f", dist) + "m > "
                    + String.format("%.0f", halfRadius) + "m threshold"));
            startMovingGeofence(newCentre);
        }
    }

    /**
     * Applies a motion transition. The order matters: null-location fallback, then the ghost
     * guard, then TSConfig.setIsMoving before startLocationUpdates, then processing, then the
     * geofence and scheduling swap. Returning early on a ghost or missing location leaves isMoving
     * unchanged.
     */
    public final void handleMotionChange(Location location, boolean isMoving, boolean persist) {
        // Materialise the location's extras before it is processed.
        TSLocationManager.materializeExtras(location);

        // Cancel any pending stationary commit if transitioning to moving.
        if (isMoving && pendingStationary) {
            // A motion-start cancels a waiting stationary commit, so its timeout cannot later undo
            // the new moving state.
            cancelPendingStationary();
            TSLog.logger.debug(TSLog.notice(
                    "SlcLocationProvider.handleMotionChange: pending-stationary cancelled — motion-start"));
        }

        // A moving transition with no location is simply dropped. A stationary one first tries
        // bestLocation and then movingGeofenceCenter.
        if (location == null) {
            // For stationary transitions, fall back to the last known position
            // (bestLocation or geofence centre).
            if (!isMoving) {
                Location fallback = (bestLocation != null) ? bestLocation : movingGeofenceCenter;
                if (fallback != null) {
                    TSLog.logger.debug(TSLog.notice(
                            "SlcLocationProvider.handleMotionChange: no fresh fix; "
                                    + "using last known position (age="
                                    + ((System.currentTimeMillis() - fallback.getTime()) / 1000L)
                                    + "s) for stationary transition"));
                    location = fallback;
                }
            }

            if (location == null) {
                TSLog.logger.warn(TSLog.warn(
                        "SlcLocationProvider.handleMotionChange: no location; transition deferred"));
                return;
            }
        }

        // ── Ghost-anchor guard ────────────────────────────────────────────────
        // Stationary transitions enter pending-stationary ONLY when the incoming
        // location is a known ghost coordinate (a low-accuracy lat/lon already
        // recorded during this session). Non-ghost fixes commit immediately.
        if (!isMoving && isGhostCoordinate(location)) {
            // A second ghost fix while already pending does not restart the 30 s timer.
            if (!pendingStationary) {
                pendingStationary = true;
                startPendingStationary(persist);
                TSLog.logger.debug(TSLog.notice(
                        "SlcLocationProvider.handleMotionChange: ghost anchor detected"
                                + " hAcc=" + String.format("%.1f", location.getAccuracy()) + "m"
                                + " — entering pending-stationary (awaiting GPS fix)"));
            }
            return;
        }

        TSConfig config = TSConfig.getInstance(context);
        // Must precede startLocationUpdates, because getEffectiveDistanceFilter reads this flag.
        config.setIsMoving(isMoving);

        // Re-apply the distance filter for the new isMoving state.
        if (running.get()) startLocationUpdates();

        // The engine and filter are told about the new state before the location is processed.
        if (metricsEngine  != null)
            metricsEngine.onMotionChange(isMoving);
        if (locationFilter != null)
            locationFilter.onMotionChange(isMoving);

        // The location is handed off for processing with the caller's persist flag, before
        // bestLocation and the geofences are updated.
        SlcLocationProcessor.process(context, location, /* sample= */ 0, persist);

        // Only update bestLocation for non-ghost fixes.
        if (!isGhostCoordinate(location)) bestLocation = location;

        // Moving: swap the stationary geofence for a moving one, reset the anchor and restart the
        // stop-timeout countdown.
        if (isMoving) {
            stationaryMonitor.disarm();
            startMovingGeofence(location);
            motionAnchor = location;
            // Start (or restart) the stop-timeout countdown.
            scheduleStationaryCheck();
            StationaryStateTracker.exit(context);
        } else {
            // Stationary: arm the geofence at this location and clear every moving-state artefact,
            // including any scheduled check.
            stationaryMonitor.arm(location);
            removeMovingGeofence();
            motionAnchor          = null;
            movingGeofenceCenter  = null;
            cancelStationaryCheck();
            StationaryStateTracker.enter(context);
        }
    }

    // ── Removal helpers ───────────────────────────────────────────────────────

    public void removeMovingGeofence() {
        TSLog.logger.debug(TSLog.off("SLC moving geofence"));
        GeofencingClient client = LocationServices.getGeofencingClient(context.getApplicationContext());
        // Removal is by PendingIntent, matching how startMovingGeofence registered the geofence.
        client.removeGeofences(getMovingGeofencePendingIntent(context));
    }

    public final void cancelStationaryCheck() {
        TSScheduleManager.getInstance(context).cancelOneShot(ACTION_STATIONARY_CHECK);
    }

    /** Disarmed (not disabled). */
    public final void disarmStationaryGeofence() {
        stationaryMonitor.disarm();
    }

    @SuppressLint("MissingPermission")
    public final void armStationaryGeofence(Location location) {
        stationaryMonitor.arm(location);
    }

    // ── Ghost coordinate guard ────────────────────────────────────────────────

    /**
     * Returns true if this location has {@code hAcc > DEFAULT_ACCURACY_THRESHOLD} and
     * its lat/lon string was already recorded as a ghost candidate during the current
     * SLC session.
     */
    public final boolean isGhostCoordinate(Location location) {
        // A fix without accuracy, or with exactly 150 m, is never a ghost.
        if (!location.hasAccuracy() || location.getAccuracy() <= DEFAULT_ACCURACY_THRESHOLD) {
            return false;
        }
        String key = location.getLatitude() + "," + location.getLongitude();
        return ghostCoordinates.contains(key);
    }

    // ── Pending stationary handshake ──────────────────────────────────────────

    /**
     * Commits the pending stationary transition when the pending-stationary timeout fires.
     * <p>
     * Resets the {@link #pendingStationary} flag and calls {@link #handleMotionChange}
     * with {@code isMoving=false} using either the current {@link #bestLocation} or
     * the {@link #movingGeofenceCenter}.
     *
     * @param persist {@code true} to persist the stationary transition event.
     */
    public final void commitPendingStationary(boolean persist) {
        // Guards against a timeout that fires after cancelPendingStationary already cleared the
        // flag.
        if (!pendingStationary) return;

        pendingStationary        = false;
        // The Runnable has already run, so only the reference needs clearing.
        pendingStationaryTimeout = null;

        // Same fallback order as handleMotionChange. If both are null, handleMotionChange logs and
        // defers the transition.
        Location location = bestLocation != null ? bestLocation : movingGeofenceCenter;
        long ageMs = (location != null) ? (System.currentTimeMillis() - location.getTime()) : -1L;
        String ageStr = (location != null)
                ? ("fallback hAcc=" + String.format("%.1f", location.getAccuracy()) + "m (age=" + (ageMs / 1000) + "s)")
                : "no location (null-guard will handle)";

        TSLog.logger.warn(TSLog.warn(
                "SlcLocationProvider: pending-stationary timeout — committing with " + ageStr));

        // handleMotionChange handles null location gracefully.
        handleMotionChange(location, false, persist);
    }

    /**
     * Cancels the pending stationary handshake and clears the fallback timer.
     */
    public final void cancelPendingStationary() {
        // Clearing the flag alone is not enough, because the posted Runnable would still run. The
        // flag check in commitPendingStationary only covers the case where removal comes too late.
        pendingStationary = false;
        Runnable timeout = pendingStationaryTimeout;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            pendingStationaryTimeout = null;
        }
    }

    /**
     * Arms the pending-stationary handshake and schedules the fallback timeout.
     * <p>
     * If no accurate fix arrives within the timeout window, the pending stationary
     * transition is auto-committed.
     *
     * @param persist {@code true} to persist the stationary transition event.
     */
    public final void startPendingStationary(boolean persist) {
        // Cancelling first ensures at most one timeout Runnable is ever posted.
        cancelPendingStationary();   // Clear any stale pending state first.
        pendingStationary = true;

        // The lambda captures persist, so the eventual commit uses the value from the moment the
        // wait started.
        pendingStationaryTimeout = () -> commitPendingStationary(persist);
        handler.postDelayed(pendingStationaryTimeout, PENDING_STATIONARY_TIMEOUT_MS);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public boolean isRunning() { return running.get(); }

    public static void postCallback(TSCallback callback) {
        // A null callback is allowed. Otherwise onSuccess is posted to the UI handler rather than
        // run on the calling thread.
        if (callback == null) return;
        BackgroundGeolocation.getUiHandler().post(() -> callback.onSuccess());
    }

    /**
     * Used only for log text. Unrecognised values are shown with their number.
     */
    public static String priorityName(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:        return "HIGH_ACCURACY";
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY: return "BALANCED";
            case LocationRequest.PRIORITY_LOW_POWER:            return "LOW_POWER";
            case LocationRequest.PRIORITY_NO_POWER:             return "NO_POWER";
            default: return "UNKNOWN(" + priority + ")";
        }
    }
}
