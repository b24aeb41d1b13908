/*
 * Defers a single permission step for one ItemSet so it can run on another thread. The captured
 * listener and request are passed to LocationAuthorization when run() executes.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.common.ItemSet;
import com.dorbefen.locationmanager.common.PermissionListener;

public final class LocationAuthorizationTask implements Runnable {
    public final int mode;
    public final PermissionListener callback;
    public final ItemSet request;

    public LocationAuthorizationTask(PermissionListener callback, ItemSet request, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.request = request;
    }

    @Override public final void run() {
        // Mode 0 runs the request. Any other mode value runs the callback method instead.
        switch (mode) {
            case 0:
                LocationAuthorization.runPermissionRequest(callback, request);
                break;
            default:
                LocationAuthorization.runPermissionCallback(callback, request);
        }
    }
}
