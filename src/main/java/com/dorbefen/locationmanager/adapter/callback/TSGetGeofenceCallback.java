/*
 * Receives one fetched TSGeofence, or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSGetGeofenceCallback {
    void onSuccess(com.dorbefen.locationmanager.geofence.TSGeofence geofence);
    void onFailure(String error);
}
