package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

/** Confirms a polygon geofence transition with a point-in-polygon test. */
public final class PolygonGeofencingProcessor {
    private PolygonGeofencingProcessor() {}

    /** Handles {@code location} against polygon {@code geofence} (DispatchRunnable kind 19). */
    public static void a(Context context, TSGeofence geofence, Location location) { throw new UnsupportedOperationException("PENDING"); }
}
