/*
 * Handles each activity-recognition delivery in turn. It stops the updates when motion-activity
 * updates are disabled. Otherwise it stores the most probable activity as the shared lastActivity
 * and emits an activitychange event only when the type differs from the previous one. A moving
 * activity with enough confidence then asks SlcLocationProvider to start motion, but only while
 * tracking is enabled, the device is stationary, the tracking mode is location tracking and the
 * activity passes the trigger list.
 */
package com.dorbefen.locationmanager.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.event.ActivityChangeEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.location.SlcLocationProvider;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Turns activity-recognition results into activitychange events and, while stationary, a moving
 * activity into a motion change (limited to geo.triggerActivities when configured).
 */
public final class MotionActivityDispatcher {
    /** Confidence a moving activity needs to start motion. */
    public static final int MOTION_CONFIDENCE = 75;
    /** Activity updates interval requested while tracking. */
    public static final long UPDATE_INTERVAL_MS = 10_000L;

    /**
     * Replaced on every delivery that has a result, and read through getLastActivity; volatile
     * makes the latest object visible across threads.
     */
    private static volatile JSONObject lastActivity;

    private MotionActivityDispatcher() {}

    /** The last reported activity {type, confidence}, or null. */
    public static JSONObject getLastActivity() { return lastActivity; }

    /** Whether geo.triggerActivities restricts which activities may start motion. */
    public static boolean hasTriggerActivities(Context context) {
        return !TSConfig.getInstance(context).geo().triggerActivities.isEmpty();
    }

    /**
     * Maps DetectedActivity codes to the names that events carry and that geo.triggerActivities is
     * matched against; any other code maps to "unknown".
     */
    public static String activityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE: return "in_vehicle";
            case DetectedActivity.ON_BICYCLE: return "on_bicycle";
            case DetectedActivity.ON_FOOT:    return "on_foot";
            case DetectedActivity.STILL:      return "still";
            case DetectedActivity.TILTING:    return "tilting";
            case DetectedActivity.WALKING:    return "walking";
            case DetectedActivity.RUNNING:    return "running";
            default:                          return "unknown";
        }
    }

    /** Handles one activity-recognition delivery; stops the updates when motion detection is off. */
    public static void dispatch(Context context, Intent intent, PendingIntent pendingIntent) {
        TSConfig config = TSConfig.getInstance(context);
        // Removes the updates registered with this same pendingIntent, so no more deliveries
        // arrive until updates are requested again.
        if (config.geo().disableMotionActivityUpdates) {
            ActivityRecognitionClients.getClient(context).removeActivityUpdates(pendingIntent);
            return;
        }
        // An intent without a recognition result is ignored and leaves lastActivity unchanged.
        if (!ActivityRecognitionResult.hasResult(intent)) return;
        DetectedActivity detected = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
        String type = activityName(detected.getType());
        int confidence = detected.getConfidence();
        JSONObject previous = lastActivity;
        JSONObject activity = new JSONObject();
        try {
            activity.put("type", type);
            activity.put("confidence", confidence);
        } catch (JSONException e) {
            // put fails only on a null name, which cannot happen here, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        lastActivity = activity;
        // Compares the type only. Example: walking at 60% then walking at 90% emits one event,
        // although lastActivity is updated both times.
        if (previous == null || !type.equals(previous.optString("type"))) {
            TSLog.logger.info(TSLog.notice("Motion activity: " + type + " (" + confidence + "%)"));
            EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_ACTIVITYCHANGE,
                    new ActivityChangeEvent(type, confidence));
        }
        // still, tilting and unknown count as not moving; every other name, such as walking or
        // in_vehicle, counts as moving.
        boolean moving = !"still".equals(type) && !"unknown".equals(type) && !"tilting".equals(type);
        // Example: walking at 80% while enabled, stationary and in trackingMode 1 starts motion;
        // at 70% it does not, because 75 is the minimum.
        if (moving && confidence >= MOTION_CONFIDENCE && config.getEnabled() && !config.getIsMoving()
                && config.isLocationTrackingMode() && isTriggerActivity(config, type)) {
            TSLog.logger.info(TSLog.notice("Motion activity " + type + " starts motion"));
            SlcLocationProvider.getInstance(context).requestMotionChange(true, null);
        }
    }

    private static boolean isTriggerActivity(TSConfig config, String type) {
        String triggers = config.geo().triggerActivities;
        // The setting is split on commas with no trimming, so entries must be written without
        // spaces; for example, "walking,in_vehicle" admits exactly those two. An empty setting
        // admits every moving activity.
        return triggers.isEmpty() || Arrays.asList(triggers.split(",")).contains(type);
    }
}
