/*
 * follow keeps one high-accuracy, one-second location request alive for as long as the shared
 * followedPolygons set of TSGeofenceManager is non-empty. evaluate tests each delivered fix
 * against a polygon and reports ENTER or EXIT through TSGeofenceManager.fire. An inside fix on a
 * fence that notifies on dwell schedules a DWELL check after the loitering delay, and that check
 * fires only if the fence's state timestamp has not moved since.
 */
package com.dorbefen.locationmanager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Collection;
import java.util.Set;

/**
 * Confirms polygon geofence transitions with a point-in-polygon test. While the device is inside a
 * polygon's bounding circle its fixes are followed (to PolygonGeofencingService through the FGS
 * launch gate) and each is checked against the polygon.
 */
public final class PolygonGeofencingProcessor {
    private PolygonGeofencingProcessor() {}

    /** Checks {@code location} against polygon {@code geofence} (DispatchRunnable kind 19, on the geofence thread). */
    public static void evaluate(Context context, TSGeofence geofence, Location location) {
        TSGeofenceManager manager = TSGeofenceManager.getInstance(context);
        boolean inside = geofence.containsPoint(location.getLatitude(), location.getLongitude());
        TSGeofence fence = manager.fire(geofence.getIdentifier(),
                inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT, location);
        if (fence == null || !inside || !fence.getNotifyOnDwell()) return;
        // The state timestamp taken now acts as a token: if anything updates it before the delay
        // ends, the delayed check skips DWELL.
        double enteredAt = fence.getStateUpdatedAt();
        // Waits loiteringDelay milliseconds on the UI handler, then moves to the manager's
        // executor so the check runs there; DWELL reuses the entering fix, not a fresh one.
        BackgroundGeolocation.getUiHandler().postDelayed(() -> manager.executor.execute(() -> {
            TSGeofence now = manager.find(fence.getIdentifier());
            if (now != null && now.getStateUpdatedAt() == enteredAt) {
                manager.fire(fence.getIdentifier(), Geofence.GEOFENCE_TRANSITION_DWELL, location);
            }
        }), fence.getLoiteringDelay());
    }

    /**
     * Starts ({@code on}) or stops following fixes for these polygons; fixes are requested while any
     * polygon is followed (and the request is dropped whenever none is).
     */
    public static synchronized void follow(Context context, Collection<String> identifiers, boolean on) {
        Set<String> ids = TSGeofenceManager.getInstance(context).followedPolygons;
        boolean was = !ids.isEmpty();
        if (on) ids.addAll(identifiers); else ids.removeAll(identifiers);
        // With on, return when some polygon was already followed, because the request is active;
        // with off, return while some remain. For example, following A then B requests once,
        // unfollowing B keeps the request, and unfollowing A removes it.
        if (on ? was : !ids.isEmpty()) return;
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        PendingIntent pi = TSGeofenceManager.launchIntent(context, "polygongeofencing");
        if (ids.isEmpty()) {
            client.removeLocationUpdates(pi);
        } else {
            client.requestLocationUpdates(LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000), pi);
        }
    }
}
