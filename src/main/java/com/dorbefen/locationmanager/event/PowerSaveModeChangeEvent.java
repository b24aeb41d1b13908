/*
 * Carries one flag, whether battery saver is now on, and serialises it as {"isPowerSaveMode":
 * true|false} for apps.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** Battery saver was switched on or off. */
public class PowerSaveModeChangeEvent extends JsonEvent {
    private final boolean isPowerSaveMode;

    public PowerSaveModeChangeEvent(boolean isPowerSaveMode) {
        this.isPowerSaveMode = isPowerSaveMode;
    }

    public boolean isPowerSaveMode() { return isPowerSaveMode; }

    @Override public JSONObject toJson() {
        return json("isPowerSaveMode", isPowerSaveMode);
    }
}
