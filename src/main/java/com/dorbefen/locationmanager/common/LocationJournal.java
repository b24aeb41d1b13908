/*
 * Keeps a bounded in-memory history of location fixes in one process-wide instance. add and
 * getRecent both synchronize on that instance. New fixes go to the front, and the oldest is
 * dropped once CAPACITY is reached, so reads walk from newest to oldest.
 */
package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.location.Location;

import java.util.ArrayDeque;
import java.util.ArrayList;

/** The recent accepted fixes, newest first, in memory. */
public class LocationJournal {
    public static final int CAPACITY = 50;

    /**
     * Created lazily with double-checked locking; volatile makes the published instance visible to
     * every thread.
     */
    private static volatile LocationJournal instance;
    private final ArrayDeque<Location> fixes = new ArrayDeque<>();

    public static LocationJournal getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationJournal.class) {
                if (instance == null) instance = new LocationJournal();
            }
        }
        return instance;
    }

    public synchronized void add(Location location) {
        // Evicts the tail, the oldest entry, before adding, so the deque never holds more than 50
        // fixes.
        if (fixes.size() >= CAPACITY) fixes.pollLast();
        fixes.addFirst(location);
    }

    /** Up to {@code limit} fixes from the last {@code windowMs}, newest first. */
    public synchronized ArrayList<Location> getRecent(long windowMs, int limit) {
        ArrayList<Location> recent = new ArrayList<>();
        // Cutoff time. Example: windowMs 60000 keeps fixes stamped within the last minute.
        long since = System.currentTimeMillis() - windowMs;
        for (Location location : fixes) {
            // The deque is in insertion order, so the scan ends at the first fix stamped before
            // the cutoff, even if entries behind it are newer. It also stops once limit fixes are
            // collected, so a limit of 0 returns an empty list.
            if (recent.size() >= limit || location.getTime() < since) break;
            recent.add(location);
        }
        return recent;
    }
}
