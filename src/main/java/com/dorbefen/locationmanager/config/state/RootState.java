/*
 * Holds the root group, whose fields have no prefix in their flat names, e.g. "trackingMode".
 * Editor.get never substitutes defaults for these dotless names. The constructor's order (boolean,
 * boolean, int, boolean) must match the fields.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

/** Run state kept with the config: tracking on/off, motion state, mode, scheduler. */
public class RootState {
    @ConfigSpec(hasDefaultBoolean = true)
    public boolean enabled;
    @ConfigSpec(hasDefaultBoolean = true)
    public boolean isMoving;
    /** 1 = location tracking, 0 = geofences only. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 1, oneOf = {"0", "1"})
    public int trackingMode;
    @ConfigSpec(hasDefaultBoolean = true)
    public boolean schedulerEnabled;

    public RootState(boolean enabled, boolean isMoving, int trackingMode, boolean schedulerEnabled) {
        this.enabled = enabled;
        this.isMoving = isMoving;
        this.trackingMode = trackingMode;
        this.schedulerEnabled = schedulerEnabled;
    }
}
