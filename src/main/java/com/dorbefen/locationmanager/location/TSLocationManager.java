package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/** Position requests: last, current and watched positions. */
public class TSLocationManager {

    /** Receives a device fix or the reason there is none. */
    public interface LocationCallback {
        void onLocation(Location location);
        void onFailure(String error);
    }

    private static volatile TSLocationManager instance;
    public final Context context;

    public TSLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TSLocationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TSLocationManager.class) {
                if (instance == null) instance = new TSLocationManager(context);
            }
        }
        return instance;
    }

    /** Gives {@code location} an extras Bundle, so later steps can attach to it. Accepts null. */
    public static void materializeExtras(Location location) {
        if (location != null && location.getExtras() == null) {
            location.setExtras(new Bundle());
        }
    }

    public static Thread newPrimaryThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSLocationManager");
        thread.setDaemon(true);
        return thread;
    }

    public static Thread newSecondaryThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TSLocationManager-2");
        thread.setDaemon(true);
        return thread;
    }

    public void getLastLocation(LocationCallback callback) { throw new UnsupportedOperationException("PENDING"); }
    public void getCurrentPosition(TSCurrentPositionRequest request) { throw new UnsupportedOperationException("PENDING"); }
    public void watchPosition(TSWatchPositionRequest request) { throw new UnsupportedOperationException("PENDING"); }
    public void stopWatchPosition() { throw new UnsupportedOperationException("PENDING"); }
    public SingleLocationRequest getRequest(int requestId) { throw new UnsupportedOperationException("PENDING"); }
    public void onLocationSuccess(LocationCallback callback, Location location) { throw new UnsupportedOperationException("PENDING"); }
    public void onLocationFailure(LocationCallback callback, Exception e) { throw new UnsupportedOperationException("PENDING"); }
    public void handleEvent(Object event) { throw new UnsupportedOperationException("PENDING"); }
    public void handleAlternateEvent(Object event) { throw new UnsupportedOperationException("PENDING"); }
}
