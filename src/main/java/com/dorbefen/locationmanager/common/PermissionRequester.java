package com.dorbefen.locationmanager.common;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Map;

/**
 * Abstraction above the raw Android permission request APIs.
 * <p>
 * Delegates to a {@link PermissionHostFragment} (support variant for
 * {@code FragmentActivity}, platform variant otherwise).
 * <p>
 * One callback per request.
 */
public interface PermissionRequester {

    /**
     * Request the given permissions from the user. The flow:
     * <ol>
     *     <li>{@link PermissionManager} calls this.</li>
     *     <li>{@link PermissionHostFragment} receives the request.
     *         It calls {@code requestPermissions} (and stashes the callback).</li>
     *     <li>{@link PermissionHostFragment} gets an
     *         {@code onRequestPermissionsResult}, invokes the callback, and
     *         clears it.</li>
     *     <li>{@link PermissionManager} gets the callback and handles the result.</li>
     * </ol>
     *
     * @param onResult Invoked with `permission -> granted`.
     */
    void requestPermissions(List<String> permissions, ResultCallback onResult);

    /**
     * Keys are the permissions the system reported back. The map may be empty when the system
     * interrupted the request.
     */
    interface ResultCallback {
        /**
         * Invoked at most once per request, because the host clears its callback right after
         * calling it.
         */
        void onResult(Map<String, Boolean> results);
    }

    /**
     * Create a PermissionRequester suitable for the given activity.
     * <p>
     * The returned requester owns (or reuses) a host fragment attached to the
     * activity, so subsequent permission requests from the same activity share
     * the same fragment instance.
     */
    static PermissionRequester forActivity(Activity activity) {
        // FragmentActivity is checked first because it is itself an Activity. Only other
        // activities fall back to the platform fragment manager.
        return activity instanceof FragmentActivity
                ? new SupportPermissionRequester((FragmentActivity) activity)
                : new PlatformPermissionRequester(activity);
    }
}
