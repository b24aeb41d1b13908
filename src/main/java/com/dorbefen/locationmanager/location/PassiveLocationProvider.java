/*
 * Manages one subscription to fused location updates, which are delivered as broadcasts through a
 * PendingIntent, plus a filter that judges each fix. start() builds a fresh metrics engine and
 * filter from the current TSConfig and registers the request. stop() clears that state and
 * unregisters. setInterval and setPriority re-register only when the value changes while running.
 * The running flag makes repeated start or stop calls no-ops. evaluateLocation passes every
 * non-null fix until the first start has built the engine and filter.
 */
package com.dorbefen.locationmanager.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.filter.LocationFilter;
import com.dorbefen.locationmanager.location.filter.LocationFilterPolicy;
import com.dorbefen.locationmanager.location.filter.LocationFilterResult;
import com.dorbefen.locationmanager.location.filter.LocationMetrics;
import com.dorbefen.locationmanager.location.filter.LocationMetricsEngine;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests low-power location updates delivered to {@link PassiveLocationReceiver}.
 */
public class PassiveLocationProvider {

    public static final int    DEFAULT_FLAGS    = 0;
    /**
     * Values in milliseconds: 15 minutes is 900000 ms, the fastest rate of 5 minutes is 300000 ms,
     * and batches may wait up to 30 minutes.
     */
    public static final long   DEFAULT_INTERVAL_MS  = TimeUnit.MINUTES.toMillis(15);
    public static final long   FASTEST_INTERVAL_MS  = TimeUnit.MINUTES.toMillis(5);
    public static final long   MAX_WAIT_MS          = TimeUnit.MINUTES.toMillis(30);

    /**
     * Created lazily by the synchronized getInstance, so two threads cannot each create their own.
     */
    public static volatile PassiveLocationProvider instance = null;

    public final Context context;
    /**
     * Set true by a successful compareAndSet in start, and back to false by stop or when
     * registration throws SecurityException.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * These request settings are read at each start(). fastestInterval and maxWaitTime have no
     * setter, so a change to them takes effect only at the next start.
     */
    public int priority         = LocationRequest.PRIORITY_NO_POWER;
    public long interval        = DEFAULT_INTERVAL_MS;
    public long fastestInterval = FASTEST_INTERVAL_MS;
    public long maxWaitTime     = MAX_WAIT_MS;

    public LocationMetricsEngine metricsEngine;
    public LocationFilter filter;
    /**
     * Previous accepted fix, used as the reference when computing metrics for the next one. It is
     * cleared on stop.
     */
    public volatile Location lastLocation;

    public static synchronized PassiveLocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PassiveLocationProvider(context);
        }
        return instance;
    }

    public PassiveLocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public long getInterval() {
        return interval;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * An equal value does nothing. A new value while running triggers stop then start, so the
     * request is rebuilt with it.
     */
    public void setInterval(long interval) {
        if (this.interval != interval) {
            this.interval = interval;
            if (running.get()) {
                stop();
                start();
            }
        }
    }

    public void setPriority(int priority) {
        if (this.priority != priority) {
            this.priority = priority;
            if (running.get()) {
                stop();
                start();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void start() {
        // compareAndSet lets only one of several concurrent or repeated callers register. Any
        // other caller logs and returns.
        if (!running.compareAndSet(false, true)) {
            TSLog.logger.debug("PassiveLocationProvider already running");
            return;
        }

        // The interval is logged in whole seconds; for example, 900000 ms prints as 900s.
        TSLog.logger.info(TSLog.on("PassiveLocationProvider " + priorityName(priority) +
                " interval=" + interval / 1000 + "s"));

        // Build metrics engine and filter from the current config.
        TSConfig config = TSConfig.getInstance(context);
        // A new engine and filter on each start discard any history from an earlier run.
        metricsEngine = new LocationMetricsEngine(config.geo().filter);
        filter = new LocationFilter(LocationFilter.Type.Tracking);
        filter.configure(config);
        // Policy and threshold are set after configure(config), so these later calls are the ones
        // in force.
        filter.setPolicy(LocationFilterPolicy.Conservative);
        filter.setAccuracyThreshold(0.0);

        // Built from the fields as they stand now. The max wait time lets the fused provider batch
        // several fixes into one delivery.
        LocationRequest request = LocationRequest.create()
                .setPriority(priority)
                .setInterval(interval)
                .setFastestInterval(fastestInterval)
                .setMaxWaitTime(maxWaitTime);

        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        try {
            // Results go to PassiveLocationReceiver through the PendingIntent rather than to a
            // callback on this object.
            client.requestLocationUpdates(request, getPendingIntent(context));
        } catch (SecurityException e) {
            TSLog.logger.error(TSLog.error("PassiveLocationProvider SecurityException: " + e.getMessage()));
            // Registration failed, so running is cleared and a later start can try again. The
            // engine and filter built above stay in place.
            running.set(false);
        }
    }

    public void stop() {
        // Only the call that flips running from true to false resets the engine, the filter and
        // the reference fix. The removal below runs on every call, even when not running.
        if (running.compareAndSet(true, false)) {
            TSLog.logger.info(TSLog.off("PassiveLocationProvider"));
            if (metricsEngine != null) metricsEngine.reset();
            if (filter != null) filter.reset();
            lastLocation = null;
        }
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        // getPendingIntent builds an equal PendingIntent (same receiver, data and request code),
        // so this removes the registration made in start.
        client.removeLocationUpdates(getPendingIntent(context));
    }

    /**
     * Unlike the setters, this runs even when not running, in which case it simply starts.
     */
    public final void restart() {
        stop();
        start();
    }

    // ── Location evaluation ──────────────────────────────────────────────────

    /** @return false if the location is null or rejected by the filter */
    public boolean evaluateLocation(Location location) {
        if (location == null) return false;

        // Before the first start the engine and filter are null, so any non-null fix is accepted
        // unfiltered.
        if (metricsEngine == null || filter == null) return true;

        // A speed hint of 0 is passed for every fix.
        double speedHint = 0;
        // lastLocation is null right after start or stop, so the first fix is measured with no
        // previous one.
        LocationMetrics metrics = metricsEngine.computeFor(location, lastLocation, speedHint);
        LocationFilterResult result = filter.evaluate(metrics);

        if (result.decision == LocationFilterResult.Decision.REJECTED) {
            TSLog.logger.warn(TSLog.warn(
                    "Passive REJECTED: " + location + " metrics=" + metrics + " → " + result));
            return false;
        }
        // Only accepted fixes become the reference, so a rejected fix does not shift the base for
        // the next comparison.
        lastLocation = location;
        return true;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, PassiveLocationReceiver.class);
        // The data URI sets this intent apart from others aimed at the same receiver. With request
        // code 0 and FLAG_UPDATE_CURRENT, each call resolves to the same PendingIntent.
        intent.setData(Uri.parse("tslocationmanager://location/passive"));
        return PendingIntent.getBroadcast(context, 0, intent,
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Gives a readable name for log lines. Values not listed print as UNKNOWN(n), for example
     * UNKNOWN(7).
     */
    public static String priorityName(int p) {
        switch (p) {
            case LocationRequest.PRIORITY_NO_POWER:        return "NO_POWER";
            case LocationRequest.PRIORITY_LOW_POWER:       return "LOW_POWER";
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY: return "BALANCED";
            case LocationRequest.PRIORITY_HIGH_ACCURACY:   return "HIGH_ACCURACY";
            default: return "UNKNOWN(" + p + ")";
        }
    }

}
