/*
 * Adapts a TSEventBus listener to one of two SlcLocationProvider handlers, picked by the mode
 * given at construction.
 */
package com.dorbefen.locationmanager.location;

import com.dorbefen.locationmanager.util.TSEventBus;

public final class SlcLocationProviderListener implements TSEventBus.Listener {
    public final int mode;
    public final SlcLocationProvider provider;

    public SlcLocationProviderListener(SlcLocationProvider provider, int mode) {
        this.mode = mode;
        this.provider = provider;
    }

    @Override public final void onEvent(Object event) {
        // Any mode other than 0, not just 1, selects onSingleLocationEvent.
        switch (mode) {
            case 0:
                provider.onLocationEvent(event);
                break;
            default:
                provider.onSingleLocationEvent(event);
        }
    }
}
