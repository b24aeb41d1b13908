/*
 * Holds one current-position request's sampling state. Two paths share it: the collector calling
 * addSample and the timeout calling finishWithBestCollected. Both take the object's lock only to
 * update state, then call back into TSLocationManager outside it. The finished flag makes finish
 * run exactly once, whichever path gets there first.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

/**
 * A position request in progress: collects samples until it is satisfied or times out. The most
 * accurate sample wins; sampling stops at {@code samples} samples or at one within the desired
 * accuracy (when above 0).
 */
public class SingleLocationRequest {
    public final int id;
    public final int action;
    public final TSCurrentPositionRequest request;
    private final TSLocationManager manager;
    private Location best;
    private Location last;
    private int count;
    private boolean finished;

    public SingleLocationRequest(TSLocationManager manager, int id, int action, TSCurrentPositionRequest request) {
        this.manager = manager;
        this.id = id;
        this.action = action;
        this.request = request;
    }

    public int getAction() { return action; }

    public synchronized boolean isFinished() { return finished; }

    /**
     * Takes a sample (a repeat of the previous fix is ignored). Returns true while more are wanted;
     * false once the request is satisfied (it then finishes) or had finished. A sample that does not
     * end the request is fired as a sample location.
     */
    public boolean addSample(Location location) {
        boolean done;
        synchronized (this) {
            if (finished) return false;
            // A fix with the same elapsed-realtime stamp as the previous one is the same fix
            // delivered twice; it is not counted, and the method still reports that more are
            // wanted.
            if (last != null && last.getElapsedRealtimeNanos() == location.getElapsedRealtimeNanos()) return true;
            last = location;
            count++;
            // Only a strictly smaller accuracy replaces the best, so on a tie the earlier fix is
            // kept.
            if (best == null || location.getAccuracy() < best.getAccuracy()) best = location;
            // With samples 3 and desiredAccuracy 10, fixes of 25 m and 12 m are fired as samples,
            // and a third of 30 m ends the request with the 12 m fix as best. A second fix of 8 m
            // would have ended it at once.
            done = count >= request.samples
                    || (request.desiredAccuracy > 0 && location.getAccuracy() <= request.desiredAccuracy);
        }
        if (done) {
            finishWithBestCollected();
        } else {
            manager.fireSample(this, location);
        }
        return !done;
    }

    /** Ends the request with the best sample so far (a timeout error when there is none). */
    public void finishWithBestCollected() {
        Location result;
        synchronized (this) {
            if (finished) return;
            finished = true;
            result = best;
        }
        manager.finish(this, result);
    }
}
