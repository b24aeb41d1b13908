/*
 * Routes the outcome of a location task back to TSLocationManager together with the caller's
 * LocationCallback, so one object serves both the success and the failure of a single request.
 */
package com.dorbefen.locationmanager.location;

import android.location.Location;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class TSLocationManagerCallbackListener implements OnSuccessListener<Location>, OnFailureListener {
    public final TSLocationManager manager;
    public final TSLocationManager.LocationCallback callback;

    public TSLocationManagerCallbackListener(TSLocationManager manager, TSLocationManager.LocationCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * The exception is forwarded unchanged, paired with the callback captured at construction.
     */
    @Override public void onFailure(Exception exception) {
        manager.onLocationFailure(callback, exception);
    }

    @Override public void onSuccess(Location location) {
        // A null Location is passed through as is.
        manager.onLocationSuccess(callback, location);
    }
}
