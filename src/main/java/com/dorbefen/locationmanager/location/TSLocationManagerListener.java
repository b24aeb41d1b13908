/*
 * Binds TSLocationManager to the event bus. It sends each event to handleEvent or
 * handleAlternateEvent according to a mode fixed when the listener is built.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.util.TSEventBus;

public final class TSLocationManagerListener implements TSEventBus.Listener {
    public final int mode;
    public final TSLocationManager manager;

    public TSLocationManagerListener(TSLocationManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override public final void onEvent(Object event) {
        // Only mode 0 uses handleEvent. Every other value uses handleAlternateEvent.
        switch (mode) {
            case 0:
                manager.handleEvent(event);
                break;
            default:
                manager.handleAlternateEvent(event);
        }
    }
}
