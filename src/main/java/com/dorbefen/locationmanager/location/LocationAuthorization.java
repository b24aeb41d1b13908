/*
 * Runs the runtime-permission chain that tracking needs, as steps posted one at a time to the UI
 * handler. withPermission works out which follow-up permissions are still missing.
 * runPermissionListRequest asks for location itself, and runPermissionListCallback then asks each
 * follow-up in turn, taking it off the shared list. runPermissionRequest or runPermissionCallback
 * give the caller its answer. Because the same list is mutated across steps, each step sees only
 * what is left.
 */
package com.dorbefen.locationmanager.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.common.ItemSet;
import com.dorbefen.locationmanager.common.PermissionListener;
import com.dorbefen.locationmanager.common.PermissionManager;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The permissions tracking needs, asked before it starts: location, then (API 29+) background location and,
 * when motion detection is on, activity recognition. Each step is posted to the UI handler as a
 * {@link LocationAuthorizationListTask} / {@link LocationAuthorizationTask}.
 */
public final class LocationAuthorization {
    private LocationAuthorization() {}

    /**
     * Answers {@code listener.onGranted} once location is granted (fine or coarse; a denied follow-up is logged,
     * it does not block tracking), else {@code onDenied} with the location states. Asks only what is missing.
     */
    public static void withPermission(Context context, PermissionListener listener) {
        // Follow-ups exist only on API 29+. Below that the list stays empty, so once location is
        // held the chain answers onGranted at once.
        ArrayList<String> followUps = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            followUps.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (!TSConfig.getInstance(context).geo().disableMotionActivityUpdates) {
                followUps.add(Manifest.permission.ACTIVITY_RECOGNITION);
            }
        }
        // Already-granted follow-ups are dropped here, so a user who has granted background
        // location is not asked again.
        followUps.removeIf(p -> granted(context, p));
        // The last argument depends only on whether fine or coarse location is already granted.
        post(new LocationAuthorizationListTask(context, followUps, listener, canRunExpeditedWork(context) ? 1 : 0));
    }

    /** Asks for location; then goes on with the follow-ups in {@code list}, or answers the denial. */
    public static void runPermissionListRequest(Context context, ArrayList<String> list, PermissionListener listener) {
        // Fine and coarse are asked in one request, so the user can settle for approximate
        // location in the same prompt.
        PermissionManager.getInstance(context).requestPermissions(Arrays.asList(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                new PermissionListener() {
                    @Override public void onGranted() {
                        post(new LocationAuthorizationListTask(context, list, listener, 1));
                    }

                    @Override public void onDenied(ItemSet states) {
                        // Approximate location alone is still location.
                        post(canRunExpeditedWork(context)
                                ? new LocationAuthorizationListTask(context, list, listener, 1)
                                : new LocationAuthorizationTask(listener, states, 1));
                    }
                });
    }

    /** Location is granted: asks the next follow-up in {@code list} (removing it), or answers onGranted. */
    public static void runPermissionListCallback(Context context, ArrayList<String> list, PermissionListener listener) {
        // An empty list ends the chain: every follow-up was granted, denied and logged, or never
        // needed.
        if (list.isEmpty()) {
            listener.onGranted();
            return;
        }
        // The head is taken off before asking, so each later step handles the next follow-up and
        // the chain always ends.
        String permission = list.remove(0);
        // Follow-ups are asked one at a time; on API 30+ background location cannot be asked
        // together with other permissions.
        PermissionManager.getInstance(context).requestPermissions(Collections.singletonList(permission),
                new PermissionListener() {
                    @Override public void onGranted() {
                        post(new LocationAuthorizationListTask(context, list, listener, 1));
                    }

                    @Override public void onDenied(ItemSet states) {
                        // This inner listener, not the caller's, is handed on, so an onGranted it
                        // receives posts the next follow-up instead of answering the caller early.
                        post(new LocationAuthorizationTask(this, states, 0));
                    }
                });
    }

    /** A follow-up was denied ({@code request}): tracking runs without it, so it is logged and the chain goes on. */
    public static void runPermissionRequest(PermissionListener listener, ItemSet request) {
        TSLog.logger.warn(TSLog.warn("Permission denied, tracking goes on without it: " + request.items));
        listener.onGranted();
    }

    /** The final answer: onGranted when {@code request} holds no denial, else onDenied with it. */
    public static void runPermissionCallback(PermissionListener listener, ItemSet request) {
        // An empty item set counts as no denial.
        if (request.items.isEmpty()) listener.onGranted();
        else listener.onDenied(request);
    }

    /** Expedited work runs as a location foreground job, which needs a location permission. */
    public static boolean canRunExpeditedWork(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        // Only PERMISSION_GRANTED counts, so a permission that was denied or never asked is
        // treated as missing.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void post(Runnable task) {
        // Each step runs as its own UI-thread message, so a permission callback never runs the
        // next step inside itself.
        BackgroundGeolocation.getUiHandler().post(task);
    }
}
