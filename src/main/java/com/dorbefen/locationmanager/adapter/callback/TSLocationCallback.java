/*
 * Receives one LocationEvent, or an Integer error code on failure.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSLocationCallback {
    void onLocation(com.dorbefen.locationmanager.event.LocationEvent location);
    void onError(Integer error);
}
