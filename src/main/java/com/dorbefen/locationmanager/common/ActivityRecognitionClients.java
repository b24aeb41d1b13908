/*
 * Wraps the Play services activity-recognition client so callers can request and remove activity
 * updates through one small type. getClient builds a new wrapper on every call, around the client
 * LocationServices returns for the context. The wrapper passes each call through unchanged, with
 * lint's missing-permission warning suppressed, so the caller must already hold the
 * activity-recognition permission.
 */
package com.dorbefen.locationmanager.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.LocationServices;

/** Access to the device's activity recognition. */
public final class ActivityRecognitionClients {
    private ActivityRecognitionClients() {}

    /** Activity-recognition client over the device service. */
    public static class ActivityClient {
        public final ActivityRecognitionClient client;

        /**
         * Package-private, so code outside this package gets a wrapper only through getClient.
         */
        ActivityClient(ActivityRecognitionClient client) {
            this.client = client;
        }

        @SuppressLint("MissingPermission")
        public void requestActivityUpdates(long intervalMs, PendingIntent pendingIntent) {
            client.requestActivityUpdates(intervalMs, pendingIntent);
        }

        @SuppressLint("MissingPermission")
        public void removeActivityUpdates(PendingIntent pendingIntent) {
            client.removeActivityUpdates(pendingIntent);
        }

        @SuppressLint("MissingPermission")
        public void removeActivityTransitionUpdates(PendingIntent pendingIntent) {
            // Only the removal of transition updates is wrapped here; this type has no method that
            // requests them.
            client.removeActivityTransitionUpdates(pendingIntent);
        }
    }

    /** The client over the device's activity recognition. */
    public static ActivityClient getClient(Context context) {
        return new ActivityClient(LocationServices.getActivityRecognitionClient(context));
    }
}
