package com.dorbefen.locationmanager.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single source of truth for the permission-request state machine.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Houses the {@link PermissionRequest} state machine.</li>
 *   <li>Holds a FIFO queue of pending requests so the user sees at most one permission
 *       dialog at a time, and so later batches are delivered as cascade followups.</li>
 *   <li>Gives up on a request that gets no result within {@link #TIMEOUT_MS}.</li>
 * </ul>
 */
public final class PermissionManager {

    /** How many times a request that got an empty result is retried before abandoning. */
    public static final int MAX_RETRIES = 30;

    /** Delay between retries after an empty result. */
    public static final long RETRY_DELAY_MS = 1000L;

    /** Maximum duration a system permission request may sit waiting for a result before we give up. */
    public static final long TIMEOUT_MS = 5 * 60_000L;

    /** Shared preferences file used to persist the ACTIVITY_RECOGNITION
     *  requested flag across process restarts. */
    public static final String PREFS_NAME = "tslocationmanager_permissions";

    /** Set to {@code true} once ACTIVITY_RECOGNITION has been requested. */
    public static final String KEY_ACTIVITY_PERMISSION_REQUESTED = "didRequestActivityPermission";

    /** Set once ACTIVITY_RECOGNITION has been part of a finished request in this process. */
    public static final AtomicBoolean activityRecognitionGranted = new AtomicBoolean(false);

    public static boolean isActivityRecognitionGranted() {
        return activityRecognitionGranted.get();
    }

    /**
     * Returns true if ACTIVITY_RECOGNITION has been recorded as requested,
     * in this or a previous session.
     */
    public static boolean wasActivityPermissionRequested(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACTIVITY_PERMISSION_REQUESTED, false);
    }

    /**
     * Persists the requested flag so that subsequent process restarts
     * can distinguish "user has been asked" from "user has never seen the dialog".
     */
    public static void persistActivityPermissionRequested(Context context) {
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ACTIVITY_PERMISSION_REQUESTED, true)
                .apply();
    }

    public static void markActivityPermissionRequested(Context context) {
        persistActivityPermissionRequested(context);
    }

    /** Clears all cached permission state so a subsequent call to
     *  {@link #getInstance(Context)} builds a fresh manager. Also clears the
     *  shared-preferences flag. */
    public static synchronized void reset(Context context) {
        // Queue and slot are cleared under the old instance's lock, so a concurrent processNext on
        // it finds an idle, empty manager.
        if (instance != null) {
            synchronized (instance.lock) {
                instance.queue.clear();
                instance.current = null;
            }
        }
        instance = null;
        activityRecognitionGranted.set(false);
        lastRequestedPermissions = null;
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * The most recent set of permissions sent to the system permission dialog.
     * */
    public static volatile List<String> lastRequestedPermissions = null;
    public static PermissionManager instance;
    public final Context context;

    /** Main-thread handler used to post queue steps, so cascade delivery does not recurse. */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Queue state -- guarded by `lock`.
    public final Object lock = new Object();
    public final ArrayDeque<PermissionRequest> queue = new ArrayDeque<>();
    /** The single in-flight request, or null when idle. */
    public PermissionRequest current = null;

    /** Current activity -- weak so the activity is not leaked.  May be null during rotation/background. */
    public WeakReference<Activity> activityRef;

    /** Returns the singleton instance, creating it on first call
     *  with the application context. */
    public static synchronized PermissionManager getInstance(@NonNull Context context) {
        if (instance == null) {
            // Application context, so the long-lived singleton never holds an activity.
            instance = new PermissionManager(context.getApplicationContext());
        }
        return instance;
    }

    public PermissionManager(Context context) {
        this.context = context;
    }

    /** Updates the current activity reference. */
    public void setActivity(@Nullable Activity activity) {
        this.activityRef = (activity != null) ? new WeakReference<>(activity) : null;
    }

    /** A queued permission request and its retry state. */
    public static final class PermissionRequest {
        public final List<String> permissions;
        public final PermissionListener listener;
        /** Retry count for this request alone. */
        public int retriesLeft = MAX_RETRIES;
        /** Uptime timestamp before which this request must not be started. */
        public long notBeforeMillis = 0L;

        public PermissionRequest(List<String> permissions, PermissionListener listener) {
            // Copied so later changes to the caller's list do not alter a queued request.
            this.permissions = new ArrayList<>(permissions);
            this.listener    = listener;
        }

    }

    /** Make a request to the system to permissions. */
    public void requestPermissions(@NonNull List<String> permissions,
                                   @NonNull PermissionListener listener) {
        if (permissions.isEmpty()) {
            // Posted rather than called inline, so the listener runs on the main thread after this
            // method returns.
            handler.post(listener::onGranted);
            return;
        }
        synchronized (lock) {
            queue.addLast(new PermissionRequest(permissions, listener));
        }
        // Queue steps run on the main thread. processNext returns at once if a request is already
        // in flight.
        handler.post(this::processNext);
    }

    /** Pull the next ready request from the queue and start it, scheduling retry if needed.
     *  Only runs when no request is in-flight. If the head's not-before time is still in
     *  the future (e.g. just after an empty result) we reschedule ourself rather
     *  than start early. */
    public void processNext() {
        PermissionRequest head;
        long delay;
        synchronized (lock) {
            if (current != null) return;
            head = queue.peekFirst();
            if (head == null) return;
            // Uptime is used so retry delays are not shifted by wall-clock changes.
            long now = SystemClock.uptimeMillis();
            if (head.notBeforeMillis > now) {
                delay = head.notBeforeMillis - now;
            } else {
                // The head is removed only when it starts. A head that is not yet ready blocks the
                // requests behind it, which keeps FIFO order.
                queue.pollFirst();
                current = head;
                delay = 0L;
            }
        }
        if (delay > 0) {
            handler.postDelayed(this::processNext, delay);
            return;
        }
        // Called outside the lock because it reaches into the fragment and may call listeners.
        startRequest(head);
    }

    /** Actually ask the system, or give up while the host activity is absent. */
    public void startRequest(PermissionRequest req) {
        // Remember the permissions last sent for a request.
        lastRequestedPermissions = new ArrayList<>(req.permissions);

        Activity activity = getActivity();
        // Without an activity no dialog can be shown. cancelRequest answers from the current
        // permission state and moves the queue on.
        if (activity == null) {
            // No host activity: give up on this request.
            cancelRequest(req);
            return;
        }

        // A new requester is built per request, but it reuses the host fragment already on this
        // activity.
        PermissionRequester.forActivity(activity)
                .requestPermissions(
                        req.permissions,
                        results -> onResult(req, results));

        // Schedule a timeout so abandoned requests do not block the queue. A retry drops the
        // earlier attempt's timer, so it cannot abandon the retry early.
        handler.removeCallbacksAndMessages(req);
        handler.postAtTime(() -> abandonTimedOut(req), req, SystemClock.uptimeMillis() + TIMEOUT_MS);
    }

    /**
     * The requester has returned a result for this request — hand it on
     * to the result handler.
     */
    public void onResult(PermissionRequest req, Map<String, Boolean> results) {
        onPermissionsResult(req, results);
    }

    /**
     * Unified handler for a system permission result.
     * <p>
     * If an empty map was returned, the request is re-armed for retry
     * until its retries are exhausted.
     * <p>
     * If results are present, the granted set is compared against pending
     * requests and every fully-satisfied queued request is consumed as a cascade followup.
     */
    public void onPermissionsResult(PermissionRequest req, Map<String, Boolean> results) {

        // An interrupted request comes back empty. That case is retried rather than reported as a
        // denial.
        if (results.isEmpty()) {
            boolean retry;
            synchronized (lock) {
                // A stale or duplicate result for a request that is no longer in flight is
                // ignored.
                if (current != req) return;
                current = null;
                // This is a post-decrement. With MAX_RETRIES 30, empty results 1 to 30 are retried
                // and the 31st gives up, so there are at most 31 attempts.
                retry = req.retriesLeft-- > 0;
                if (retry) {
                    req.notBeforeMillis = SystemClock.uptimeMillis() + RETRY_DELAY_MS;
                    // Put back at the head so the retry keeps its place ahead of later requests.
                    queue.addFirst(req);
                }
            }
            if (retry) {
                handler.post(this::processNext);
            } else {
                // Exhausted retries.
                dispatchResult(req);                                             // Push response for final result.
                handler.post(this::processNext);                                 // Start next request.
            }
            return;
        }

        // Record ACTIVITY_RECOGNITION if it is among the results
        onGrantedPermissions(results.keySet());

        ArrayList<PermissionRequest> cascadeHeads = new ArrayList<>();

        synchronized (lock) {
            if (current != req) return;
            current = null;
            Iterator<PermissionRequest> it = queue.iterator();
            while (it.hasNext()) {
                PermissionRequest p = it.next();
                // Matches on keys, not grants. A queued request whose permissions were all in this
                // dialog is answered from it instead of asking again. For example, a current {A,
                // B} also settles a queued {A}.
                if (results.keySet().containsAll(p.permissions)) {
                    it.remove();
                    cascadeHeads.add(p);
                }
            }
        }

        // Prioritize the primary request
        notifyPartialResult(req, results);
        // Then notify the cascade requests
        for (PermissionRequest c : cascadeHeads) {
            notifyPartialResult(c, results);
        }
        // Cascade requests were already removed from the queue, so only unanswered ones start
        // next.
        handler.post(this::processNext);
    }

    /** Notify a request's listener of the given results. */
    public void notifyPartialResult(PermissionRequest req, Map<String, Boolean> results) {
        ItemSet states = new ItemSet();
        Activity activity = getActivity();
        boolean allGranted = true;

        for (String perm : req.permissions) {
            // A permission missing from the map counts as denied, the same as an explicit false.
            if (!Boolean.TRUE.equals(results.get(perm))) {
                allGranted = false;

                // Without an activity the rationale flag is reported as false.
                boolean showRationale = (activity != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm));

                states.items.add(new DeniedPermission(perm, showRationale));
            }
        }

        if (allGranted) {
            req.listener.onGranted();
        } else {
            req.listener.onDenied(states);
        }
    }

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /** Force-clear the current request slot and finish the request from the current permission state. */
    public void cancelRequest(@NonNull PermissionRequest req) {
        synchronized (lock) {
            // The slot is cleared only if this request holds it. The result is dispatched either
            // way.
            if (current == req) {
                current = null;
            }
        }
        dispatchResult(req);
        handler.post(this::processNext);
    }

    /** Gives up on a request that got no result within {@link #TIMEOUT_MS}. */
    public void abandonTimedOut(@NonNull PermissionRequest req) {
        synchronized (lock) {
            // The timer can outlive the request. Once the request has left the current slot, the
            // timeout does nothing.
            if (current != req) return;
            current = null;
        }
        // With TIMEOUT_MS of 300000, the message reads "300s".
        String message = "PermissionManager: no result after " +
                (TIMEOUT_MS / 1000) + "s — abandoning request " + req.permissions;
        TSLog.logger.warn(TSLog.warn(message));
        dispatchResult(req);
        handler.post(this::processNext);
    }

    /**
     * We never got a result back from the system for this request, so the listener
     * is told the outcome from the current permission state.
     *
     * @param req the request we were waiting on before we abandoned or cancelled it.
     */
    public void dispatchResult(PermissionRequest req) {
        // Set whenever ACTIVITY_RECOGNITION was requested, whatever the outcome, and without
        // persisting the flag as onGrantedPermissions does.
        if (req.permissions.contains(Manifest.permission.ACTIVITY_RECOGNITION)) {
            activityRecognitionGranted.set(true);
        }

        ItemSet states = new ItemSet();
        boolean allGranted = true;
        Activity activity = getActivity();

        for (String perm : req.permissions) {
            // No result map exists on this path, so each permission's live state is read instead.
            int result = ContextCompat.checkSelfPermission(context, perm);
            boolean granted = (result == PackageManager.PERMISSION_GRANTED);

            if (!granted) {
                allGranted = false;

                boolean showRationale =
                        (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, perm));

                states.items.add(new DeniedPermission(perm, showRationale));
            }
        }

        if (allGranted) {
            req.listener.onGranted();
        } else {
            // onAbandoned comes before onDenied, and only when something is still not granted. A
            // fully granted request gets only onGranted.
            req.listener.onAbandoned();
            req.listener.onDenied(states);
        }
    }

    /** Records and persists that ACTIVITY_RECOGNITION got a result, if it is among the given permissions. */
    public void onGrantedPermissions(Iterable<String> permissions) {
        for (String perm : permissions) {
            // Matches by key only, so a denial also sets the flag and persists it.
            if (Manifest.permission.ACTIVITY_RECOGNITION.equals(perm)) {
                activityRecognitionGranted.set(true);
                persistActivityPermissionRequested(context);
                break;
            }
        }
    }

    /** Returns the current activity, or null if none is set or it has been collected. */
    public Activity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    public static void setActivityRecognitionGranted(boolean granted) {
        activityRecognitionGranted.set(granted);
    }

}
