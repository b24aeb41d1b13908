package com.dorbefen.locationmanager.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;

import app.dispatch.FgsEventListener;
import app.tasks.DispatchRunnable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.common.FgsLaunchEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.lifecycle.LifecycleManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.ScheduleService;
import com.dorbefen.locationmanager.util.TSEventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gates background foreground-service launches so that event delivery is paused
 * while a burst of services is being started, and resumed once every service
 * started in the burst has reported either success ({@link #EVENT_FGS_LAUNCHED})
 * or failure ({@link #EVENT_FGS_LAUNCH_FAILED}) through {@link TSEventBus}.
 *
 * <h2>Warm path</h2>
 * <ol>
 *   <li>Close the gate (emits {@link #EVENT_DELIVERY_PAUSE} and arms a watchdog).</li>
 *   <li>If a cold delay window is active, the intent is only queued; otherwise the
 *       service is started immediately via {@link #startService(Context, Intent)}.</li>
 *   <li>Each service started successfully is added to {@link #sExpectedServiceNames}.</li>
 *   <li>The gate reopens once {@link #sReadyServices} contains every expected name
 *       (or nothing was launched), emitting {@link #EVENT_DELIVERY_RESUME}.</li>
 * </ol>
 *
 * <h2>Cold path (first launch after process start, app not interactive)</h2>
 * <ol>
 *   <li>Close the gate, mark the cold burst active and queue the intent in
 *       {@link #sPendingServiceIntents}.</li>
 *   <li>With {@code app.serviceLaunchDelay} &gt; 0 the queue is drained after the
 *       delay; intents arriving meanwhile are appended to the queue.</li>
 *   <li>With a delay of 0 the queue is drained immediately.</li>
 *   <li>Each queued intent is revalidated before being started; stale ones are skipped.</li>
 * </ol>
 *
 * <p>{@code sQueueLock} serializes queue mutations, drains and gate open/close. The
 * {@code PendingResult} of the delayed cold drain is finished in a {@code finally} block.</p>
 */
public class FgsLaunchGate extends BroadcastReceiver {

    private static final String LOG_TAG = "\ud83d\udec3";
    private static volatile boolean sDebug = false;

    /** EventBus event: a service reported a successful foreground launch. */
    public static final String EVENT_FGS_LAUNCHED = "tslm:fgs:launched";

    /** EventBus event: a service reported a failed foreground launch. */
    public static final String EVENT_FGS_LAUNCH_FAILED = "tslm:fgs:launch_failed";

    /** EventBus event emitted by this gate when it closes, to pause event delivery. */
    public static final String EVENT_DELIVERY_PAUSE = "tslm:event_delivery:pause";

    /** EventBus event emitted by this gate when the launch burst is complete. */
    public static final String EVENT_DELIVERY_RESUME = "tslm:event_delivery:resume";

    /** Max time to hold event delivery closed if a launched service never reports ready. */
    private static final long GATE_FORCE_REOPEN_TIMEOUT_MS = 30_000L;

    /** Listener tokens returned by {@link TSEventBus#on}. */
    private static volatile String sFgsLaunchedToken = "";
    private static volatile String sFgsFailedToken   = "";

    private static final AtomicBoolean sIsFirstLaunch = new AtomicBoolean(true);

    /** {@link SystemClock#elapsedRealtime()} of the first service start in this process (0 until then). */
    private static long sFirstServiceLaunchedAt = 0L;

    /** Elapsed realtime at which this process started. */
    private static final long sProcessStartElapsed = android.os.Process.getStartElapsedRealtime();

    /** True while a delayed cold drain is scheduled but not finished. */
    private static final AtomicBoolean sDelayWindowActive = new AtomicBoolean(false);

    /** True from a cold launch until {@link #maybeEmitServiceLaunchGateOpen()}. */
    private static final AtomicBoolean sColdBurstActive = new AtomicBoolean(false);

    // ── Gate state ───────────────────────────────────────────────────────────
    // While the gate is closed, event delivery is paused ("tslm:event_delivery:pause");
    // it is resumed ("tslm:event_delivery:resume") when the gate reopens. The epoch
    // identifies the current burst.
    private static final AtomicBoolean sServiceLaunchGateClosed = new AtomicBoolean(false);
    /**
     * Increments once per gate close; the watchdog and resume dedupe compare against it.
     */
    private static final AtomicInteger sServiceLaunchGateEpoch = new AtomicInteger(0);
    /** Last epoch for which {@link #EVENT_DELIVERY_RESUME} was emitted (dedupe). */
    private static final AtomicInteger sServiceLaunchGateResumedEpoch = new AtomicInteger(0);

    /**
     * Watchdog timeouts run on the main thread and take sQueueLock before touching gate state.
     */
    private static final Handler sWatchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one watchdog is pending; scheduleGateWatchdog cancels the previous one before
     * posting.
     */
    private static Runnable sWatchdogRunnable = null;

    private static final AtomicBoolean sAllServicesReady = new AtomicBoolean(false);
    /**
     * Replaced on every gate close and drain, so a waiter holding an older latch is not released
     * by a later burst.
     */
    private static CountDownLatch sAllServicesLatch = new CountDownLatch(1);
    private static final AtomicInteger sExpectedServiceCount = new AtomicInteger(0);
    private static final AtomicInteger sReadyServiceCount = new AtomicInteger(0);
    /** True once the current launch queue has been drained into {@link #startService}. */
    private static final AtomicBoolean sLaunchQueueDrained = new AtomicBoolean(false);
    /**
     * Replaced at the start of each drain and counted down once its startService calls are done.
     */
    private static CountDownLatch sLaunchQueueDrainedLatch = new CountDownLatch(1);

    /** Simple service names that reported ready before the queue was drained. */
    private static final Set<String> sEarlyReadyServices =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Simple service names that reported failure before the queue was drained. */
    private static final Set<String> sEarlyFailedServices =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Simple service names confirmed ready via {@link #EVENT_FGS_LAUNCHED}.
     * Cleared when the gate closes and in resetForTests().
     */
    private static final Set<String> sReadyServices =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Simple service names of every service started successfully during the
     * current gate cycle. The gate opens once
     * {@link #sReadyServices}.containsAll(this). {@link #sExpectedServiceCount}
     * mirrors this set's size. Cleared when the gate closes and in resetForTests().
     */
    private static final Set<String> sExpectedServiceNames =
            Collections.newSetFromMap(new ConcurrentHashMap<>());

    // ── Intent queue ─────────────────────────────────────────────────────────
    // Intents collected during the delay window; drained by launchQueuedServices().
    private static final Queue<Intent> sPendingServiceIntents = new ConcurrentLinkedQueue<>();

    // Shared lock for queue mutations, drains, and gate open/close.
    private static final Object sQueueLock = new Object();

    public static void ensureFgsLaunchedListenerForTests(Context context) {
        ensureFgsLaunchedListener(context.getApplicationContext());
    }

    public static void resetForTests() {
        sIsFirstLaunch.set(true);
        sFirstServiceLaunchedAt = 0L;
        sDelayWindowActive.set(false);
        sColdBurstActive.set(false);
        sAllServicesReady.set(false);
        sAllServicesLatch = new CountDownLatch(1);
        sExpectedServiceCount.set(0);
        sReadyServiceCount.set(0);
        sReadyServices.clear();
        sExpectedServiceNames.clear();
        sLaunchQueueDrained.set(false);
        sLaunchQueueDrainedLatch = new CountDownLatch(1);
        sEarlyReadyServices.clear();
        sEarlyFailedServices.clear();
        sServiceLaunchGateClosed.set(false);
        sServiceLaunchGateEpoch.set(0);
        sServiceLaunchGateResumedEpoch.set(0);
        cancelGateWatchdog();
        // Listeners are removed so the next ensureFgsLaunchedListener call registers fresh ones.
        if (sFgsLaunchedToken != null && !sFgsLaunchedToken.isEmpty()) {
            TSEventBus.get().off(EVENT_FGS_LAUNCHED, sFgsLaunchedToken);
            sFgsLaunchedToken = "";
        }
        if (sFgsFailedToken != null && !sFgsFailedToken.isEmpty()) {
            TSEventBus.get().off(EVENT_FGS_LAUNCH_FAILED, sFgsFailedToken);
            sFgsFailedToken = "";
        }
        synchronized (sQueueLock) {
            sPendingServiceIntents.clear();
        }
    }

    /**
     * Test hook: close the gate (pausing event delivery) or reopen it (resuming
     * event delivery) without launching services or arming the watchdog.
     */
    public static void setServiceLaunchGateClosedForTests(boolean closed) {
        if (closed) {
            if (sServiceLaunchGateClosed.compareAndSet(false, true)) {
                sServiceLaunchGateEpoch.incrementAndGet();
                sReadyServices.clear();
                sReadyServiceCount.set(0);
                sExpectedServiceCount.set(0);
                sExpectedServiceNames.clear();
                sEarlyReadyServices.clear();
                sEarlyFailedServices.clear();
                sLaunchQueueDrained.set(true);
                sAllServicesReady.set(false);
                sAllServicesLatch = new CountDownLatch(1);
                TSEventBus.get().emit(EVENT_DELIVERY_PAUSE, null);
            }
            return;
        }
        final int epoch = sServiceLaunchGateEpoch.get();
        // Mirrors maybeEmitServiceLaunchGateOpen: resume is emitted at most once per epoch;
        // otherwise only the flag is cleared.
        if (sServiceLaunchGateClosed.get() && sServiceLaunchGateResumedEpoch.get() != epoch) {
            sServiceLaunchGateResumedEpoch.set(epoch);
            sServiceLaunchGateClosed.set(false);
            sColdBurstActive.set(false);
            TSEventBus.get().emit(EVENT_DELIVERY_RESUME, null);
            return;
        }
        sServiceLaunchGateClosed.set(false);
    }

    // ── Enable / disable ─────────────────────────────────────────────────────

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Debug log helper — no-op unless {@link #sDebug} is true. */
    private static void dbg(String message) {
        if (sDebug) TSLog.logger.debug(message);
    }

    private static void ensureFgsLaunchedListener(Context context) {
        // The debug flag is re-read from config on every receive, so a changed logger setting
        // applies to the next launch.
        TSConfig config = TSConfig.getInstance(context.getApplicationContext());
        boolean debug = config.logger().debug;
        setDebug(debug);
        EventManager.setDebug(debug);
        EventManager.getInstance(context.getApplicationContext());

        // Double-checked registration: the volatile token read skips the lock once listeners
        // exist, and the locked recheck stops two receives from registering twice.
        if (sFgsLaunchedToken != null && !sFgsLaunchedToken.isEmpty()) return;
        synchronized (FgsLaunchGate.class) {
            if (sFgsLaunchedToken != null && !sFgsLaunchedToken.isEmpty()) return;
            sFgsLaunchedToken = TSEventBus.get().on(EVENT_FGS_LAUNCHED,
                    new FgsEventListener(0));
            sFgsFailedToken   = TSEventBus.get().on(EVENT_FGS_LAUNCH_FAILED,
                    new FgsEventListener(1));
        }
    }

    public static void handleFgsLaunched(Object event) {
        notifyServiceReadyInternal(FgsLaunchEvent.fromObject(event));
    }

    public static void handleFgsLaunchFailed(Object event) {
        String serviceName = event instanceof String ? (String) event : null;
        notifyServiceLaunchFailedInternal(serviceName);
    }

    // ── Service-launch gate lifecycle ─────────────────────────────────────────

    /**
     * Close the gate for the current launch burst, if it is not already closed.
     *
     * <p>Increments the epoch, clears the ready/expected ledgers, emits
     * {@link #EVENT_DELIVERY_PAUSE} and arms the force-reopen watchdog.</p>
     */
    private static void ensureServiceLaunchGateClosed(Context context) {
        // Only the caller that flips closed from false to true resets the ledgers, emits pause and
        // arms the watchdog; later launches in the same burst just join it.
        if (!sServiceLaunchGateClosed.compareAndSet(false, true)) {
            return; // already closed for this burst
        }
        final int epoch = sServiceLaunchGateEpoch.incrementAndGet();
        dbg("\ud83d\udec3 GATE CLOSE epoch=" + epoch
                + " coldBurst=" + sColdBurstActive.get()
                + " delayWindow=" + sDelayWindowActive.get()
                + " expected=" + sExpectedServiceCount.get()
                + " ready=" + sReadyServiceCount.get());
        sReadyServices.clear();
        sReadyServiceCount.set(0);
        sExpectedServiceCount.set(0);
        sExpectedServiceNames.clear();
        sEarlyReadyServices.clear();
        sEarlyFailedServices.clear();
        // Drained starts true so reports that arrive before any drain are applied directly rather
        // than buffered; the cold path sets it back to false right after.
        sLaunchQueueDrained.set(true);
        sAllServicesReady.set(false);
        sAllServicesLatch = new CountDownLatch(1);
        // Pause event delivery until the gate reopens.
        TSEventBus.get().emit(EVENT_DELIVERY_PAUSE, null);
        scheduleGateWatchdog();
    }

    /** Watchdog: force-open the gate if it hasn't been reopened within {@link #GATE_FORCE_REOPEN_TIMEOUT_MS}. */
    private static void scheduleGateWatchdog() {
        cancelGateWatchdog();
        final int epoch = sServiceLaunchGateEpoch.get();
        // The runnable keeps the epoch it was armed for, so a timeout left over from an earlier
        // burst cannot reopen a later one.
        sWatchdogRunnable = () -> handleWatchdogTimeout(epoch);
        // If no reopen happens within 30 s, handleWatchdogTimeout logs the missing names and
        // forces the gate open.
        sWatchdogHandler.postDelayed(sWatchdogRunnable, GATE_FORCE_REOPEN_TIMEOUT_MS);
    }

    private static void cancelGateWatchdog() {
        if (sWatchdogRunnable != null) {
            sWatchdogHandler.removeCallbacks(sWatchdogRunnable);
            sWatchdogRunnable = null;
        }
    }

    private static void handleWatchdogTimeout(int epoch) {
        synchronized (sQueueLock) {
            // A no-op when the gate has reopened or been closed again for a newer burst since this
            // watchdog was armed.
            if (sServiceLaunchGateClosed.get() && sServiceLaunchGateEpoch.get() == epoch) {
                Set<String> expected = new HashSet<>(sExpectedServiceNames);
                expected.removeAll(sReadyServices);
                TSLog.logger.error(TSLog.warn("\ud83d\udec3 GATE WATCHDOG force-reopen"
                        + " epoch=" + epoch
                        + " ready=" + sReadyServices.size() + "/" + sExpectedServiceNames.size()
                        + " missing=" + expected));
                maybeEmitServiceLaunchGateOpen();
            }
            // Cleared even when the epoch no longer matches, so a later cancel does not try to
            // remove a runnable that has already run.
            sWatchdogRunnable = null;
        }
    }

    /**
     * Open the gate and emit {@link #EVENT_DELIVERY_RESUME}, at most once per epoch.
     * Also ends the cold burst and cancels the watchdog.
     */
    private static void maybeEmitServiceLaunchGateOpen() {
        final int epoch = sServiceLaunchGateEpoch.get();
        // Nothing to do when the gate is already open.
        if (!sServiceLaunchGateClosed.get()) return;
        if (sServiceLaunchGateResumedEpoch.get() == epoch) return; // already resumed for this burst
        // The epoch is marked as resumed before the flag flips and the event is emitted, so a
        // second caller for the same epoch returns at the check above and resume fires at most
        // once per burst.
        sServiceLaunchGateResumedEpoch.set(epoch); // claim before emit (dedupe late races)
        sServiceLaunchGateClosed.set(false);
        sColdBurstActive.set(false);
        cancelGateWatchdog();
        // Warn if queued launches are left behind while no drain is pending.
        if (!sPendingServiceIntents.isEmpty() && !sDelayWindowActive.get()) {
            TSLog.logger.error(TSLog.warn("\ud83d\udec3 STRANDED " + sPendingServiceIntents.size()
                    + " queued launch(es) at gate reopen"
                    + " epoch=" + epoch));
        }
        dbg("\ud83d\udec3 GATE OPEN  epoch=" + epoch
                + " ready=" + sReadyServiceCount.get()
                + " expected=" + sExpectedServiceCount.get()
                + " coldBurstEnd=true");
        TSEventBus.get().emit(EVENT_DELIVERY_RESUME, null);
    }

    /**
     * Apply a launch-failure signal from a background service.
     *
     * <p>The failed service did not reach the foreground, so it is removed from
     * {@link #sExpectedServiceNames} to keep the gate from waiting for a ready
     * event that will never arrive. Before the queue is drained the failure is
     * buffered in {@link #sEarlyFailedServices}.</p>
     */
    private static void notifyServiceLaunchFailedInternal(String serviceName) {
        // Null, empty and "unknown" names are dropped because they cannot match an expected entry.
        if (serviceName == null || serviceName.isEmpty() || "unknown".equals(serviceName)) return;
        synchronized (sQueueLock) {
            // Before the drain there is no expected set to remove from, so the failure is buffered
            // and applied after startService calls.
            if (!sLaunchQueueDrained.get()) {
                sEarlyFailedServices.add(serviceName);
                dbg("\ud83d\udec3 FGS FAILED (buffered) epoch=" + sServiceLaunchGateEpoch.get()
                        + " svc=" + serviceName);
                return;
            }
            // Remove from expected so the gate doesn't block waiting for a service
            // that will never report ready. Also remove from ready in case it
            // was already counted.
            boolean wasExpected = sExpectedServiceNames.remove(serviceName);
            sReadyServices.remove(serviceName);
            // The counters only mirror the set sizes, for logging and tests.
            sExpectedServiceCount.set(sExpectedServiceNames.size());
            sReadyServiceCount.set(sReadyServices.size());
            dbg("\ud83d\udec3" + (wasExpected ? " FGS FAILED (dropped)" : " FGS FAILED (not in burst)")
                    + " epoch=" + sServiceLaunchGateEpoch.get()
                    + " svc=" + serviceName
                    + " ready=" + sReadyServices.size() + "/" + sExpectedServiceNames.size());
            maybeReopenIfBurstComplete();
        }
    }

    private static void notifyServiceReadyInternal(FgsLaunchEvent info) {
        String serviceName = (info != null) ? info.serviceName : null;
        // Only null and "unknown" are dropped here; any other name goes through the same buffering
        // as failures.
        if (serviceName == null || "unknown".equals(serviceName)) return;
        synchronized (sQueueLock) {
            if (!sLaunchQueueDrained.get()) {
                sEarlyReadyServices.add(serviceName);
                dbg("\ud83d\udec3 FGS READY (buffered) epoch=" + sServiceLaunchGateEpoch.get()
                        + " svc=" + serviceName);
                return;
            }
            // A ready report for a service not started in this burst is not recorded, but the
            // completion check still runs.
            if (!sExpectedServiceNames.contains(serviceName)) {
                dbg("\ud83d\udec3 FGS READY (ignored, not in burst) epoch=" + sServiceLaunchGateEpoch.get()
                        + " svc=" + serviceName);
                maybeReopenIfBurstComplete();
                return;
            }
            sReadyServices.add(serviceName);
            sReadyServiceCount.set(sReadyServices.size());
            dbg("\ud83d\udec3 FGS READY epoch=" + sServiceLaunchGateEpoch.get()
                    + " svc=" + serviceName
                    + " ready=" + sReadyServices.size() + "/" + sExpectedServiceNames.size());
            maybeReopenIfBurstComplete();
        }
    }

    private static void maybeReopenIfBurstComplete() {
        // Never opens while a drain is pending or running; the drain calls this itself once the
        // ledgers are final.
        if (!sServiceLaunchGateClosed.get() || !sLaunchQueueDrained.get()) return;
        // An empty expected set counts as complete, so a burst where nothing started, or where
        // every started service failed, reopens at once instead of waiting for the watchdog.
        boolean allServicesConfirmed = sExpectedServiceNames.isEmpty()
                || sReadyServices.containsAll(sExpectedServiceNames);
        if (!allServicesConfirmed) return;
        // The latch is counted down at most once per gate cycle; closing the gate replaces it with
        // a fresh one.
        if (sAllServicesReady.compareAndSet(false, true)) {
            sAllServicesLatch.countDown();
        }
        maybeEmitServiceLaunchGateOpen();
    }

    // ── Public API (thin delegates) ─────────────────────────────────────────

    /**
     * @return the elapsed realtime at which this process started.
     */
    public static long getProcessStartElapsed() {
        return sProcessStartElapsed;
    }

    public static long getFirstServiceLaunchedAt() {
        return sFirstServiceLaunchedAt;
    }

    public static boolean isReady() {
        return sAllServicesReady.get();
    }

    public static boolean isServiceLaunchGateClosed() {
        return sServiceLaunchGateClosed.get();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ensureFgsLaunchedListener(context);

        Class<?> serviceClass = resolveServiceClass(intent);
        if (serviceClass == null) return;

        Intent serviceIntent = buildServiceIntent(context, intent, serviceClass);

        LifecycleManager lm = LifecycleManager.getInstance(context);
        // isWarmInteractive: true only when the lifecycle has started and the app
        // is in the foreground and not headless.
        boolean isWarmInteractive = lm.isStarted() && !lm.isBackground() && !lm.isHeadless();

        // Only the first receive in the process wins this compareAndSet. An interactive first
        // launch still uses it up, so no later receive takes the cold path.
        boolean isColdPath = sIsFirstLaunch.compareAndSet(true, false);

        if (isColdPath) {
            // First launch after process start: take the cold path unless the app
            // is interactive.
            dbg("\ud83d\udec3 isWarmInteractive: " + isWarmInteractive);
            if (isWarmInteractive) {
                handleWarmLaunch(context, serviceIntent);
            } else {
                handleColdLaunch(context, serviceIntent, serviceClass);
            }
        } else {
            // Every later launch takes the warm path.
            handleWarmLaunch(context, serviceIntent);
        }
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    private static Intent buildServiceIntent(Context context, Intent source, Class<?> serviceClass) {
        Intent serviceIntent = new Intent(context, serviceClass);
        // The explicit component is what simpleServiceName reads to name the service in the gate
        // ledgers.
        serviceIntent.setComponent(new ComponentName(context, serviceClass));

        if (source.getAction() != null) {
            serviceIntent.setAction(source.getAction());
        }
        if (source.getExtras() != null) {
            serviceIntent.putExtras(filterExtras(source.getExtras()));
        }
        if (source.getData() != null) {
            serviceIntent.setData(source.getData());
        }
        return serviceIntent;
    }

    private static Class<?> resolveServiceClass(Intent intent) {
        Uri data = intent.getData();
        // A data URI takes precedence: an unknown path returns null even if the intent also
        // carries a Play Services result.
        if (data != null) {
            String path = data.getLastPathSegment();
            if      ("geofencing".equals(path))             return GeofencingService.class;
            else if ("tracking".equals(path))               return TrackingService.class;
            else if ("activityrecognition".equals(path))    return ActivityRecognitionService.class;
            else if ("polygongeofencing".equals(path))      return PolygonGeofencingService.class;
            else if ("locationrequest".equals(path))        return LocationRequestService.class;
            else if ("schedule".equals(path))               return ScheduleService.class;
            TSLog.logger.warn(TSLog.warn("\n[FgsLaunchReceiver] ⚙️Unknown data URI path: " + path));
            return null;
        }

        // Transition results are checked before raw recognition results; both map to
        // ActivityRecognitionService.
        if      (ActivityTransitionResult.hasResult(intent)) return ActivityRecognitionService.class;
        else if (ActivityRecognitionResult.hasResult(intent)) return ActivityRecognitionService.class;
        else if (GeofencingEvent.fromIntent(intent) != null) return GeofencingService.class;

        TSLog.logger.warn(TSLog.warn("\n[FgsLaunchReceiver] ⚙️Unknown intent type - no valid event data found"));
        return null;
    }

    private void handleWarmLaunch(Context context, Intent serviceIntent) {
        synchronized (sQueueLock) {
            // Read before closing the gate: during a pending delayed drain the cold burst already
            // holds the gate closed, so this launch only joins the queue.
            boolean queuedDeferred = sDelayWindowActive.get();
            ensureServiceLaunchGateClosed(context);
            // The gate is already closed by the cold burst, and the pending delayed drain will
            // start this intent.
            if (queuedDeferred) {
                // Mid-cold-burst: enqueue only; the pending delayed drain starts it.
                sPendingServiceIntents.add(serviceIntent);
                return;
            }
            // Mirror launchQueuedServices: the gate stays closed until every launched
            // service reports. sLaunchQueueDrained=true is required so
            // maybeReopenIfBurstComplete can open once readiness lands.
            sLaunchQueueDrained.set(false);
            startService(context, serviceIntent);
            sLaunchQueueDrained.set(true);
            for (String early : sEarlyReadyServices) {
                if (sExpectedServiceNames.contains(early)) sReadyServices.add(early);
            }
            sEarlyReadyServices.clear();
            for (String early : sEarlyFailedServices) {
                sExpectedServiceNames.remove(early);
                sReadyServices.remove(early);
            }
            sEarlyFailedServices.clear();
            sReadyServiceCount.set(sReadyServices.size());
            sExpectedServiceCount.set(sExpectedServiceNames.size());
            maybeReopenIfBurstComplete();
        }
    }

    private void handleColdLaunch(Context context, Intent serviceIntent, Class<?> serviceClass) {
        synchronized (sQueueLock) {
            // Cold path: queue the intent and defer the actual startService() call
            // until serviceLaunchDelay elapses. The gate stays closed until every
            // cold service reports.
            ensureServiceLaunchGateClosed(context);
            sColdBurstActive.set(true);
            // Until the delayed drain runs, ready and failed reports are only buffered, because
            // sExpectedServiceNames is not filled until startService runs.
            sLaunchQueueDrained.set(false);
            sPendingServiceIntents.add(serviceIntent);

            TSConfig config = TSConfig.getInstance(context);
            BackgroundGeolocation.getInstance(context);
            long serviceLaunchDelay = config.app().serviceLaunchDelay;

            TSLog.logger.debug("\n  ⚙️ [FgsLaunchReceiver] startService: "
                    + serviceClass.getSimpleName()
                    + " (serviceLaunchDelay: " + serviceLaunchDelay + "ms)");

            if (serviceLaunchDelay > 0) {
                // Non-zero delay: defer the entire batch until serviceLaunchDelay elapses.
                // Any subsequent intents that arrive during this window simply append to
                // sPendingServiceIntents and are drained together when the delay fires.
                sDelayWindowActive.set(true);
                // goAsync keeps the broadcast alive past onReceive; launchAfterDelay always
                // finishes it. The PendingResult must be finished exactly once.
                PendingResult pending = goAsync();
                Handler handler = new Handler(Looper.getMainLooper());
                // The drain runs on the main thread after serviceLaunchDelay ms and takes
                // sQueueLock again there.
                handler.postDelayed(new DispatchRunnable(this, context, pending, 25), serviceLaunchDelay);
            } else {
                // Zero delay: drain the queue immediately.
                sDelayWindowActive.set(false);
                launchQueuedServices(context);
            }
        }
    }

    public void launchAfterDelay(Context context, PendingResult pending) {
        try {
            launchQueuedServices(context);
        } finally {
            // Always clear the window flag and finish the PendingResult, even if the
            // drain above throws.
            sDelayWindowActive.set(false);
            // finish() is called in the finally, so the broadcast is released even if the drain
            // throws.
            if (pending != null) {
                pending.finish();
            }
        }
    }

    /** Drains {@link #sPendingServiceIntents} into {@link #startService} synchronously. */
    private void launchQueuedServices(Context context) {
        synchronized (sQueueLock) {
            sLaunchQueueDrained.set(false);
            sLaunchQueueDrainedLatch = new CountDownLatch(1);
            // Reset the per-burst ledgers before draining.
            sExpectedServiceNames.clear();
            sReadyServices.clear();
            sReadyServiceCount.set(0);
            sEarlyReadyServices.clear();
            sEarlyFailedServices.clear();
            sAllServicesReady.set(false);
            sAllServicesLatch = new CountDownLatch(1);
            // Recorded before polling empties the queue; it is used only in the log line.
            int batchSize = sPendingServiceIntents.size();
            dbg("\ud83d\udec3 QUEUE DRAIN epoch=" + sServiceLaunchGateEpoch.get()
                    + " queueSize=" + batchSize
                    + " delayWindow=" + sDelayWindowActive.get());
            Intent queued;
            while ((queued = sPendingServiceIntents.poll()) != null) {
                // Revalidate each queued intent; skip launches whose request is no longer active.
                if (!AbstractService.isRequestActive(context, queued)) {
                    TSLog.logger.info(TSLog.info("Skipping stale queued launch (request no longer active): " + queued));
                    continue;
                }
                startService(context, queued);
            }
            sExpectedServiceCount.set(sExpectedServiceNames.size());
            if (sLaunchQueueDrained.compareAndSet(false, true)) {
                sLaunchQueueDrainedLatch.countDown();
            }
            // Apply readiness/failure reports that arrived during the drain.
            for (String early : sEarlyReadyServices) {
                if (sExpectedServiceNames.contains(early)) sReadyServices.add(early);
            }
            sEarlyReadyServices.clear();
            for (String early : sEarlyFailedServices) {
                sExpectedServiceNames.remove(early);
                sReadyServices.remove(early);
            }
            sEarlyFailedServices.clear();
            sExpectedServiceCount.set(sExpectedServiceNames.size());
            sReadyServiceCount.set(sReadyServices.size());
            maybeReopenIfBurstComplete();
            // Cleared here as well as in launchAfterDelay, so a zero-delay drain also leaves the
            // window closed.
            sDelayWindowActive.set(false);
        }
    }

    /** Returns the simple class name of the service being launched, e.g. "TrackingService". */
    private static String simpleServiceName(Intent intent) {
        // With no component there is no name, so startService cannot add it to the expected set.
        if (intent == null || intent.getComponent() == null) return null;
        String fqn = intent.getComponent().getClassName();
        int dot = fqn.lastIndexOf('.');
        // "com.example.TrackingService" becomes "TrackingService"; a name without a dot is
        // returned whole. These simple names must match the serviceName carried by ready and
        // failed reports.
        return dot >= 0 ? fqn.substring(dot + 1) : fqn;
    }

    private boolean startService(Context context, Intent serviceIntent) {
        // Zero means no service started yet; the first start time is kept for the life of the
        // process.
        if (sFirstServiceLaunchedAt == 0L) {
            sFirstServiceLaunchedAt = SystemClock.elapsedRealtime();
        }
        String svcName = simpleServiceName(serviceIntent);
        dbg("\ud83d\udec3 SVC START  epoch=" + sServiceLaunchGateEpoch.get()
                + " svc=" + svcName
                + " firstLaunch=" + sIsFirstLaunch.get()
                + " coldBurst=" + sColdBurstActive.get()
                + " delayWindow=" + sDelayWindowActive.get());
        AbstractService.StartResult result = AbstractService.startForegroundService(context, serviceIntent);
        if (result == AbstractService.StartResult.STARTED) {
            // Only a STARTED result makes the gate wait for this service. Any other result, or a
            // null name, adds nothing to expected.
            if (svcName != null) sExpectedServiceNames.add(svcName);
            return true;
        } else {
            // Not started: the service is not expected in this burst.
            dbg("\ud83d\udec3 SVC START  result=" + result + " svc=" + svcName + " (deferred/failed — no promotion this burst)");
            return false;
        }
    }

    /**
     * Copies the intent extras whose values are Strings, boxed primitives,
     * Parcelables, ArrayLists or Serializables. Other values are skipped.
     */
    private static Bundle filterExtras(Bundle extras) {
        Bundle filtered = new Bundle();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Null values are skipped because their type cannot be told apart.
            if (value == null) continue;

            try {
                if (value instanceof String) {
                    filtered.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    filtered.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    filtered.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    filtered.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    filtered.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    filtered.putFloat(key, (Float) value);
                } else if (value instanceof Parcelable) {
                    filtered.putParcelable(key, (Parcelable) value);
                } else if (value instanceof ArrayList) {
                    filtered.putParcelableArrayList(key, (ArrayList) value);
                } else if (value instanceof Serializable) {
                    filtered.putSerializable(key, (Serializable) value);
                }

            } catch (Exception e) {
                TSLog.logger.warn(TSLog.warn("Failed to copy extra: " + key));
            }
        }
        return filtered;
    }
}
