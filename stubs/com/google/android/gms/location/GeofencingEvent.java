// Stand-in for Play services' GeofencingEvent: reads the extras GeofencingClient puts in a fence's intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.geofencing.TRANSITION";
    static final String EXTRA_IDS = "com.google.android.gms.location.geofencing.IDS";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.geofencing.LOCATION";
    static final String EXTRA_ERROR = "com.google.android.gms.location.geofencing.ERROR";

    private final int transition;
    private final List<String> ids;
    private final Location location;
    private final int errorCode;

    private GeofencingEvent(int transition, List<String> ids, Location location, int errorCode) {
        this.transition = transition;
        this.ids = ids;
        this.location = location;
        this.errorCode = errorCode;
    }

    /** The event an intent carries, or null if it carries no geofencing extras. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR))) return null;
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                ids != null ? ids : new ArrayList<>(),
                intent.getParcelableExtra(EXTRA_LOCATION),
                intent.getIntExtra(EXTRA_ERROR, -1));
    }

    /** One of Geofence.GEOFENCE_TRANSITION_*, or -1 on error. */
    public int getGeofenceTransition() { return transition; }

    /** The fences that made the transition; each carries its request id only. */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> out = new ArrayList<>();
        for (String id : ids) out.add(new Geofence.Builder().setRequestId(id).build());
        return out;
    }

    public Location getTriggeringLocation() { return location; }

    public boolean hasError() { return errorCode != -1; }

    public int getErrorCode() { return errorCode; }
}
