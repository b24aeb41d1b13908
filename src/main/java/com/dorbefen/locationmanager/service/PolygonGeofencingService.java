/*
 * Takes the last fix of a delivered location result and queues a polygon check of it for every
 * followed fence, then stops following the ids whose fence is gone.
 */
package com.dorbefen.locationmanager.service;

import android.content.Intent;
import android.location.Location;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.List;

/** Receives the fixes followed while inside polygons' bounding circles and checks each polygon. */
public class PolygonGeofencingService extends AbstractService {
    @Override
    protected boolean onHandleIntent(Intent intent) {
        LocationResult result = LocationResult.extractResult(intent);
        // An intent without a location result ends the start with nothing done.
        if (result == null) return false;
        // Only the last fix of the result is checked; earlier fixes in the same batch are not.
        Location location = result.getLastLocation();
        TSGeofenceManager manager = TSGeofenceManager.getInstance(this);
        List<String> gone = new ArrayList<>();
        for (String id : manager.followedPolygons) {
            TSGeofence fence = manager.find(id);
            if (fence != null) manager.executor.execute(new DispatchRunnable(this, fence, location, 19));
            else gone.add(id);
        }
        // Called even when no id is gone, in which case the list is empty.
        PolygonGeofencingProcessor.follow(this, gone, false);
        return false;
    }
}
