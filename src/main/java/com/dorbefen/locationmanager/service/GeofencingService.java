/*
 * Queues each valid geofencing event and has the geofence manager's executor drain the queue while
 * the pool thread waits, so events are handled in order on one executor and a start ends only
 * after its event is handled. Each triggering fence is looked up by request id. Circles fire
 * through the manager; polygons get the triggering fix checked and their following switched on or
 * off.
 */
package com.dorbefen.locationmanager.service;

import android.content.Intent;
import android.location.Location;

import app.dispatch.TargetActionRunnable;
import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.geofence.PolygonGeofencingProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;
import com.dorbefen.locationmanager.logger.TSLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

/**
 * Handles geofencing events in the foreground: a circle's transition updates the fence and fires
 * "geofence"; a polygon's bounding-circle transition starts or stops following fixes and checks the
 * triggering fix against the polygon.
 */
public class GeofencingService extends AbstractService {
    /**
     * Pool threads fill it and the executor drains it, hence a concurrent queue; one drain may
     * also handle events that other starts added.
     */
    private final Queue<GeofencingEvent> pending = new ConcurrentLinkedQueue<>();

    /** Processes the pending geofencing events (posted to the geofence thread as TargetActionRunnable kind 0). */
    public void processPendingEvents() {
        TSGeofenceManager manager = TSGeofenceManager.getInstance(this);
        GeofencingEvent event;
        while ((event = pending.poll()) != null) {
            int transition = event.getGeofenceTransition();
            Location location = event.getTriggeringLocation();
            for (Geofence g : event.getTriggeringGeofences()) {
                TSGeofence fence = manager.find(g.getRequestId());
                // Request ids the manager no longer knows are skipped.
                if (fence == null) continue;
                if (fence.isPolygon()) {
                    manager.executor.execute(new DispatchRunnable(this, fence, location, 19));
                    // Following is turned on for every transition but exit, so enter and dwell
                    // both start it.
                    PolygonGeofencingProcessor.follow(this, Collections.singleton(fence.getIdentifier()),
                            transition != Geofence.GEOFENCE_TRANSITION_EXIT);
                } else {
                    manager.fire(fence.getIdentifier(), transition, location);
                }
            }
        }
    }

    @Override
    protected boolean onHandleIntent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            TSLog.logger.warn(TSLog.warn("Geofencing event error: " + (event == null ? "none" : event.getErrorCode())));
            return false;
        }
        pending.add(event);
        try {
            // get() blocks until the drain finishes; on interruption or a failed drain the error
            // is logged and the start still ends.
            TSGeofenceManager.getInstance(this).executor.submit(new TargetActionRunnable(0, this)).get();
        } catch (InterruptedException | ExecutionException e) {
            TSLog.logger.error(TSLog.error("Geofencing event failed: " + e), e);
        }
        return false;
    }
}
