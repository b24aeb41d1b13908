/*
 * Captures one snapshot of location authorization and provider switches: five values fixed at
 * construction, written to JSON under the same names as its fields.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** Location services or one of their providers were switched on or off. */
public class LocationProviderChangeEvent extends JsonEvent {
    /** Authorization status: 3 always, 4 when in use, 2 denied. */
    private final int status;
    /** 0 full accuracy, 1 reduced. */
    private final int accuracyAuthorization;
    private final boolean gps;
    private final boolean network;
    /**
     * Kept separately from gps and network exactly as the caller passes it; it is not derived from
     * them here.
     */
    private final boolean enabled;

    public LocationProviderChangeEvent(int status, int accuracyAuthorization, boolean gps, boolean network,
                                       boolean enabled) {
        this.status = status;
        this.accuracyAuthorization = accuracyAuthorization;
        this.gps = gps;
        this.network = network;
        this.enabled = enabled;
    }

    public int getStatus() { return status; }
    public int getAccuracyAuthorization() { return accuracyAuthorization; }
    public boolean isGPSEnabled() { return gps; }
    public boolean isNetworkEnabled() { return network; }
    public boolean isEnabled() { return enabled; }

    @Override public JSONObject toJson() {
        // Values are written unchanged; no mapping is applied to status or accuracyAuthorization.
        return json("status", status, "accuracyAuthorization", accuracyAuthorization, "gps", gps,
                "network", network, "enabled", enabled);
    }
}
