/*
 * Carries the options of one current-location request (persist, isMoving, the callback and the
 * client used). This lets the task's success or failure be handed back to SlcLocationProvider with
 * those options attached. It implements both listener interfaces, so one object can serve both
 * outcomes of a request.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;

/**
 * Forwards the result of a location task to {@link SlcLocationProvider}.
 */
public final class SlcLocationFetchListener implements OnSuccessListener<Location>, OnFailureListener {
    public final SlcLocationProvider provider;
    public final FusedLocationProviderClient client;
    public final boolean persist;
    public final boolean isMoving;
    public final TSCallback callback;

    /**
     * The two constructors differ only in argument order, and both set the same five fields. Check
     * the order at each call site, since the two boolean flags sit next to each other.
     */
    public SlcLocationFetchListener(
            SlcLocationProvider provider,
            FusedLocationProviderClient client,
            boolean persist,
            boolean isMoving,
            TSCallback callback) {
        this.provider   = provider;
        this.client     = client;
        this.persist    = persist;
        this.isMoving   = isMoving;
        this.callback   = callback;
    }

    public SlcLocationFetchListener(
            SlcLocationProvider provider,
            boolean persist,
            boolean isMoving,
            TSCallback callback,
            FusedLocationProviderClient client) {
        this.provider   = provider;
        this.persist    = persist;
        this.isMoving   = isMoving;
        this.callback   = callback;
        this.client     = client;
    }

    /**
     * A null result is passed through as null.
     */
    @Override public void onSuccess(Location location) {
        // Argument order differs from onCurrentLocationFailure: here client comes after callback,
        // but there it comes first, so match each signature when editing.
        provider.onCurrentLocation(isMoving, persist, callback,
                this.client, location);
    }

    @Override public void onFailure(Exception e) {
        provider.onCurrentLocationFailure(client, isMoving, persist, callback, e);
    }
}
