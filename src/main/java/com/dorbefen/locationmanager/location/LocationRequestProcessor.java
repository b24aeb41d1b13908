package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

/** Hands fixes from LocationRequestJob to their request. */
public final class LocationRequestProcessor {
    public enum Outcome { DELIVERED, FINISHED, NO_REQUEST }

    private LocationRequestProcessor() {}

    public static int resolvePriority(Context context) { throw new UnsupportedOperationException("PENDING"); }

    public static Outcome deliver(Context context, int action, int requestId, Location location) { throw new UnsupportedOperationException("PENDING"); }
}
