package com.dorbefen.locationmanager.common;

import android.content.Context;

import com.dorbefen.locationmanager.location.TSLocation;

/** SQLite store of recorded locations. */
public class LocationStore {
    private static volatile LocationStore instance;
    public final Context context;

    public LocationStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationStore.class) {
                if (instance == null) instance = new LocationStore(context);
            }
        }
        return instance;
    }

    public void persist(TSLocation location) { throw new UnsupportedOperationException("PENDING"); }

    public int count() { throw new UnsupportedOperationException("PENDING"); }
}
