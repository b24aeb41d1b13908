/*
 * Receives the new power-save state each time it is reported.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSPowerSaveChangeCallback {
    void onPowerSaveChange(boolean isPowerSaveMode);
}
