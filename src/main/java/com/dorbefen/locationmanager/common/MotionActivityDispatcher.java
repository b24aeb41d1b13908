package com.dorbefen.locationmanager.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Turns activity-recognition results into activitychange events and motion requests. */
public final class MotionActivityDispatcher {
    private static volatile JSONObject lastActivity;

    private MotionActivityDispatcher() {}

    /** The last reported activity {type, confidence}, or null. */
    public static JSONObject getLastActivity() { return lastActivity; }

    /** Whether geo.triggerActivities restricts which activities may start motion. */
    public static boolean hasTriggerActivities(Context context) { throw new UnsupportedOperationException("PENDING"); }

    public static void dispatch(Context context, Intent intent, PendingIntent pendingIntent) { throw new UnsupportedOperationException("PENDING"); }
}
