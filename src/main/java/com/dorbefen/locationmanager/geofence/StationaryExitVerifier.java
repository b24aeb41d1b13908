package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.LocationEvent;
import com.dorbefen.locationmanager.location.TSCurrentPositionRequest;
import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;

/**
 * Verifies a native stationary-geofence EXIT by collecting one fresh fix and
 * re-classifying the departure through {@link StationaryExitGuard}.
 *
 * <p>Each stationary episode has a limited probe budget with a backoff between
 * probes; when the budget is spent or a probe is on backoff, the stationary
 * region is simply re-registered.</p>
 *
 * <p>A genuine departure starts tracking. A probe still inside the region
 * re-registers the stationary region; a missing or too uncertain probe re-arms
 * it with {@code INITIAL_TRIGGER_EXIT}.</p>
 */
public class StationaryExitVerifier {

    /** Time source for the probe backoff. */
    public interface Clock {
        long now();
    }
    /**
     * Public and mutable so the backoff time source can be replaced; probeExit reads it once per
     * call, and all stored probe times come from it.
     */
    public static Clock clock = SystemClock::elapsedRealtime;

    /** Optional override for requesting the verification fix; when null, {@link TSLocationManager} is used. */
    public interface PositionProvider {
        void requestPosition(Context context, TSCurrentPositionRequest request);
    }

    /**
     * Read once into a local in probeExit, so a change made between the null check and the call
     * cannot switch providers mid-request.
     */
    public static PositionProvider positionProvider;

    /**
     * Outcome of re-classifying a native stationary-geofence EXIT probe.
     * @see #verifyExit
     */
    public enum ExitVerdict {
        /** Verified departure: start tracking. */
        GENUINE_EXIT,
        /** Probe still inside the region: re-register the stationary region. */
        CONFIRMED_INSIDE,
        /** Probe missing or too uncertain to judge: re-arm with INITIAL_TRIGGER_EXIT. */
        AMBIGUOUS,
    }

    private StationaryExitVerifier() {}

    /** Max exit-verification probes allowed per stationary episode. */
    public static final int MAX_PROBES = 3;

    /** Verification probe timeout. */
    public static final int TIMEOUT_SECONDS = 30;
    /** Verification probe desired accuracy. */
    public static final double DESIRED_ACCURACY = 20.0;
    /** Reuse a very recent fix if one is available. */
    public static final long MAX_AGE_MS = 5_000;
    /** Samples collected by the verification probe. */
    public static final int SAMPLE_COUNT = 3;
    /** Minimum time between two probes of the same episode. */
    public static final long PROBE_BACKOFF_MS = 5 * 60 * 1000L;

    public static final String PREFS_NAME = "TSStationaryExitVerifier";
    public static final String KEY_EPISODE = "episode";
    public static final String KEY_PROBE_COUNT = "probeCount";
    public static final String KEY_LAST_PROBE_AT = "lastProbeAt";

    /**
     * Attempt to collect a verification fix and re-classify the native EXIT,
     * unless this stationary episode has exhausted its probe budget — in which
     * case fall back to a plain re-registration.
     *
     * @param context the context.
     * @param geofenceManager manager owning the stationary region.
     * @param anchor the current stationary anchor (the episode identity).
     */
    public static void probeExit(
        @NonNull final Context context,
        @NonNull final TSGeofenceManager geofenceManager,
        @NonNull final Location anchor)
    {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final long now = clock.now();
        // The anchor's fix time identifies the episode. A new anchor with a different time starts
        // a fresh probe budget.
        final long episode = anchor.getTime();

        // A stored counter from a different episode is ignored, and so is an absent one, which
        // reads as -1. Either way the count restarts at zero.
        final int probeCount = (prefs.getLong(KEY_EPISODE, -1L) == episode)
            ? prefs.getInt(KEY_PROBE_COUNT, 0) : 0;
        // lastProbeAt is read only when this episode already has probes recorded. Otherwise it is
        // 0 and the backoff is measured against clock zero.
        final long lastProbeAt = (probeCount > 0) ? prefs.getLong(KEY_LAST_PROBE_AT, 0L) : 0L;

        // The budget is checked before the backoff, so an exhausted episode re-registers at once
        // instead of reporting a wait time.
        if (probeCount >= MAX_PROBES) {
            TSLog.logger.warn(TSLog.warn(
                "Stationary exit-verification probe budget exhausted ("
                + probeCount + "/" + MAX_PROBES + "); re-registering stationary region"));
            geofenceManager.reRegisterStationaryRegion();
            return;
        }

        final long sinceLastProbe = now - lastProbeAt;
        if (sinceLastProbe < PROBE_BACKOFF_MS) {
            // Example: a probe 120 s ago gives (300000 - 120000) / 1000 = 180 s remaining. Integer
            // division truncates partial seconds.
            final long waitSeconds = (PROBE_BACKOFF_MS - sinceLastProbe) / 1000;
            TSLog.logger.warn(TSLog.warn(
                "Stationary exit-verification probe on backoff (" + probeCount + "/" + MAX_PROBES
                + " used, next in " + waitSeconds + "s); re-registering stationary region"));
            geofenceManager.reRegisterStationaryRegion();
            return;
        }

        // The count and timestamp are written before the request is issued, so a probe that never
        // calls back still uses a slot. apply() persists asynchronously.
        prefs.edit()
            .putLong(KEY_EPISODE, episode)
            .putInt(KEY_PROBE_COUNT, probeCount + 1)
            .putLong(KEY_LAST_PROBE_AT, now)
            .apply();

        TSLog.logger.info(TSLog.info(
            "Verifying rejected stationary EXIT with a fresh fix (probe " + (probeCount + 1)
            + "/" + MAX_PROBES + ")"));

        // Up to 3 samples within 30 s, aiming for 20 m accuracy. A fix no older than 5 s may be
        // reused.
        TSCurrentPositionRequest request = new TSCurrentPositionRequest.Builder(context)
            .setSamples(SAMPLE_COUNT)
            .setPersist(false)
            .setMaximumAge(MAX_AGE_MS)
            .setDesiredAccuracy(DESIRED_ACCURACY)
            .setTimeout(TIMEOUT_SECONDS)
            .setCallback(new TSLocationCallback() {
                @Override
                public void onLocation(LocationEvent event) {
                    // A null location from the event reaches classifyExit and becomes AMBIGUOUS.
                    verifyExit(context, geofenceManager, anchor, event.getLocation());
                }

                @Override
                public void onError(Integer errorCode) {
                    // Any error code, including null, takes the same inconclusive path.
                    onProbeError(context, geofenceManager, errorCode);
                }
            }).build();

        PositionProvider provider = positionProvider;
        if (provider != null) {
            provider.requestPosition(context, request);
        } else {
            TSLocationManager.getInstance(context).getCurrentPosition(request);
        }
    }

    /**
     * Act on the verification fix: start tracking on a genuine departure
     * (unless trigger activities deny it), otherwise re-register the
     * stationary region.
     */
    public static void verifyExit(
        @NonNull final Context context,
        @NonNull final TSGeofenceManager geofenceManager,
        @NonNull final Location anchor,
        @Nullable final Location probe
    ) {
        final ExitVerdict verdict = classifyExit(TSConfig.getInstance(context), anchor, probe);
        TSLog.logger.info(TSLog.header("Stationary exit-verification result: " + verdict)
            + TSLog.boxRow("\uD83D\uDCCD Anchor=" + anchor)
            + TSLog.boxRow("\uD83D\uDCCD Probe=" + probe)
            + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        switch (verdict) {
            case GENUINE_EXIT:
                // Even a verified departure is overridden when trigger activities are configured.
                // Tracking is explicitly set off rather than left unchanged.
                if (MotionActivityDispatcher.hasTriggerActivities(context)) {
                    TSLog.logger.info(TSLog.info("Stationary exit-verification: departure denied by triggerActivities; re-anchoring stationary region"));
                    TrackingService.setTracking(context, false);
                    return;
                }
                TrackingService.setTracking(context, true);
                return;
            case CONFIRMED_INSIDE:
                geofenceManager.reRegisterStationaryRegion();
                return;
            // AMBIGUOUS lands here and re-arms with INITIAL_TRIGGER_EXIT.
            default:
                onInconclusive(context, geofenceManager);
        }
    }

    /**
     * Classify a verification fix against the stationary anchor.
     * A missing fix is AMBIGUOUS; a departure that is not spurious is
     * GENUINE_EXIT; a spurious one is CONFIRMED_INSIDE when its accuracy is
     * good and AMBIGUOUS when it is poor.
     * The decision uses the same {@link StationaryExitGuard} as the
     * missed-exit location audit.
     */
    @NonNull
    public static ExitVerdict classifyExit(
        @NonNull final TSConfig config,
        @NonNull final Location anchor,
        @Nullable final Location probe
    ) {
        // Checked before evaluate so the guard never receives a null probe.
        if (probe == null) return ExitVerdict.AMBIGUOUS;

        final StationaryExitGuard.Verdict verdict =
            StationaryExitGuard.evaluate(config, anchor, probe);
        if (!verdict.spurious) return ExitVerdict.GENUINE_EXIT;
        // Order matters: accuracy is consulted only for spurious departures. A poor-accuracy
        // non-spurious fix still counts as GENUINE_EXIT.
        if (!verdict.poorAccuracy) return ExitVerdict.CONFIRMED_INSIDE;
        return ExitVerdict.AMBIGUOUS;
    }

    /** A failed probe is treated as inconclusive. */
    public static void onProbeError(
        @NonNull final Context context,
        @NonNull final TSGeofenceManager geofenceManager,
        @Nullable final Integer errorCode
    ) {
        TSLog.logger.warn(TSLog.warn(
            "Stationary exit-verification probe failed (code " + errorCode + ")"));
        onInconclusive(context, geofenceManager);
    }

    /**
     * Check if the latest tracking location indicates a missed stationary EXIT
     * and, if so, start tracking.
     *
     * @param context     the context
     * @param geofenceManager manager owning the stationary region
     * @param latestLocation the most recent tracking-mode location
     */
    public static void auditMissedExit(
        @NonNull final Context context,
        @NonNull final TSGeofenceManager geofenceManager,
        @Nullable final Location latestLocation
    ) {
        // Null input is a no-op, not an error.
        if (latestLocation == null) return;

        final TSConfig config = TSConfig.getInstance(context);

        // Only audit while enabled and stationary in location-tracking mode with a monitored stationary region.
        if (!config.getEnabled()
            || !config.isLocationTrackingMode()
            || config.getIsMoving()
            || !geofenceManager.isMonitoringStationaryRegion())
        {
            return;
        }

        final Location anchor = geofenceManager.getStationaryLocation();

        // With no anchor there is nothing to measure distance from, so the audit stops.
        if (anchor == null) return;

        // Only audit locations newer than the anchor.
        if (latestLocation.getTime() <= anchor.getTime()) return;

        final StationaryExitGuard.Verdict verdict =
            StationaryExitGuard.evaluate(config, anchor, latestLocation);
        // Unlike classifyExit, poor accuracy is not weighed here. Any spurious verdict ends the
        // audit without re-registering the region.
        if (verdict.spurious) return;

        // Respect configured trigger activities.
        if (MotionActivityDispatcher.hasTriggerActivities(context)) return;

        // Confirmed departure: start tracking.
        TSLog.logger.warn(TSLog.header("Missed stationary EXIT detected (location audit)")
            + TSLog.boxRow("distance=" + verdict.distance + "m"
                + ", accuracy=" + verdict.accuracy + "m"
                + ", radius=" + verdict.radius + "m")
            + TSLog.boxRow("\uD83D\uDCCD Anchor=" + anchor)
            + TSLog.boxRow("\uD83D\uDCCD Location=" + latestLocation)
            + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        TrackingService.setTracking(context, true);
    }

    /**
     * Inconclusive outcome: re-register the stationary region, re-arming the next
     * departure with {@code INITIAL_TRIGGER_EXIT} as a native-level retry signal.
     */
    public static void onInconclusive(
        @NonNull final Context context,
        @NonNull final TSGeofenceManager geofenceManager
    ) {
        TSLog.logger.warn(TSLog.warn(
            "Stationary exit-verification inconclusive; re-arming with INITIAL_TRIGGER_EXIT as a retry signal"));
        // true re-arms with INITIAL_TRIGGER_EXIT, so the native layer fires again right away if
        // the device is already outside.
        geofenceManager.reRegisterStationaryRegion(true);
    }
}
