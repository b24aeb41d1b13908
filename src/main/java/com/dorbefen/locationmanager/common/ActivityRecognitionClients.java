package com.dorbefen.locationmanager.common;

import android.app.PendingIntent;
import android.content.Context;

/** Access to the device's activity recognition. */
public final class ActivityRecognitionClients {
    private ActivityRecognitionClients() {}

    /** Activity-recognition client over the device service. */
    public static class ActivityClient {
        public void removeActivityUpdates(PendingIntent pendingIntent) { throw new UnsupportedOperationException("PENDING"); }
        public void removeActivityTransitionUpdates(PendingIntent pendingIntent) { throw new UnsupportedOperationException("PENDING"); }
    }

    /** The client, or null when the device has no activity recognition. */
    public static ActivityClient getClient(Context context) { throw new UnsupportedOperationException("PENDING"); }
}
