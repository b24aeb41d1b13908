/*
 * Immutable pair of a processed fix and its moving flag, carried together as one value to bus
 * subscribers.
 */
package com.dorbefen.locationmanager.event;

import android.location.Location;

/** A processed location, emitted on TSEventBus as "locationUpdate". */
public class LocationUpdate {
    public final Location location;
    public final boolean isMoving;

    public LocationUpdate(Location location, boolean isMoving) {
        this.location = location;
        this.isMoving = isMoving;
    }
}
