/*
 * Receives a list of TSGeofence objects, or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSGetGeofencesCallback {
    void onSuccess(java.util.List<com.dorbefen.locationmanager.geofence.TSGeofence> geofences);
    void onFailure(String error);
}
