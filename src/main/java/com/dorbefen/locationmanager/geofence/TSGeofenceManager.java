package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGeofenceExistsCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofenceCallback;
import com.dorbefen.locationmanager.adapter.callback.TSGetGeofencesCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.location.SlcLocationProvider;

import java.util.List;

/** Stores geofences and registers them with the device; owns the stationary region. */
public class TSGeofenceManager {
    private static volatile TSGeofenceManager instance;
    public final Context context;

    public TSGeofenceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TSGeofenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSGeofenceManager.class) {
                if (instance == null) instance = new TSGeofenceManager(context);
            }
        }
        return instance;
    }

    public static Thread newGeofenceThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSGeofenceManager");
        thread.setDaemon(true);
        return thread;
    }

    public void add(List<TSGeofence> geofences, TSCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    public void exists(String identifier, TSGeofenceExistsCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    public void get(String identifier, TSGetGeofenceCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    public void getAll(TSGetGeofencesCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    /** Removes the named geofences, or all when {@code identifiers} is null. */
    public void remove(List<String> identifiers, TSCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    public void start() { throw new UnsupportedOperationException("PENDING"); }
    public void stop() { throw new UnsupportedOperationException("PENDING"); }

    public void reRegisterStationaryRegion() { reRegisterStationaryRegion(false); }
    /** Re-arms the stationary geofence at its anchor (the SLC provider's stationary monitor). */
    public void reRegisterStationaryRegion(boolean initialTriggerExit) {
        StationaryGeofenceMonitor monitor = SlcLocationProvider.getInstance(context).stationaryMonitor;
        Location anchor = monitor.getCenter();
        if (anchor == null) return;
        int radius = TSConfig.getInstance(context).geo().stationaryRadius;
        monitor.arm(anchor, radius > 0 ? radius : StationaryGeofenceMonitor.DEFAULT_RADIUS_METERS, initialTriggerExit);
    }

    public boolean isMonitoringStationaryRegion() {
        return getStationaryLocation() != null;
    }

    public Location getStationaryLocation() {
        return SlcLocationProvider.getInstance(context).stationaryMonitor.getCenter();
    }
}
