/*
 * Carries one connected-or-lost flag for apps; toJson writes it as {"connected": true|false}, and
 * hasConnection reads the same stored value.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** The network was connected or lost. */
public class ConnectivityChangeEvent extends JsonEvent {
    private final boolean connected;

    public ConnectivityChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean hasConnection() { return connected; }

    @Override public JSONObject toJson() {
        return json("connected", connected);
    }
}
