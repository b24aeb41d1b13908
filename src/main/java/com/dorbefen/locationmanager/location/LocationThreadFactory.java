/*
 * Turns a kind number into a ThreadFactory, so executors build their threads through static
 * factory methods on the location, geofence and log classes.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.concurrent.ThreadFactory;

public final class LocationThreadFactory implements ThreadFactory {
    public final int kind;

    public LocationThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override public final Thread newThread(Runnable runnable) {
        // Kinds 0, 1 and 2 each map to their own factory. Any other value, such as 3 or -1, goes
        // to TSLog.newLogThread.
        switch (kind) {
            case 0:
                return TSLocationManager.newPrimaryThread(runnable);
            case 1:
                return TSLocationManager.newSecondaryThread(runnable);
            case 2:
                return TSGeofenceManager.newGeofenceThread(runnable);
            default:
                return TSLog.newLogThread(runnable);
        }
    }
}
