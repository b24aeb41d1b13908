package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

/** The recent accepted fixes, newest first. */
public class LocationJournal {
    private static volatile LocationJournal instance;

    public static LocationJournal getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationJournal.class) {
                if (instance == null) instance = new LocationJournal();
            }
        }
        return instance;
    }

    public void add(Location location) { throw new UnsupportedOperationException("PENDING"); }

    /** Up to {@code limit} fixes from the last {@code windowMs}, newest first. */
    public ArrayList<Location> getRecent(long windowMs, int limit) { throw new UnsupportedOperationException("PENDING"); }
}
