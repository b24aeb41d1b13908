/*
 * Receives the synced LocationModel records, or an error message on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSSyncCallback {
    void onSuccess(java.util.List<com.dorbefen.locationmanager.data.LocationModel> records);
    void onFailure(String error);
}
