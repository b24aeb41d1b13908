/*
 * Receives stored LocationModel records, or an Integer error code on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSGetLocationsCallback {
    void onSuccess(java.util.List<com.dorbefen.locationmanager.data.LocationModel> records);
    void onFailure(Integer error);
}
