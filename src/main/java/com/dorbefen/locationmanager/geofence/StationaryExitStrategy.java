/*
 * Single callback taking the context and the location at which the genuine exit was established.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.Context;
import android.location.Location;

/** What to do when a stationary-geofence EXIT is verified as genuine. */
public interface StationaryExitStrategy {
    void onStationaryExit(Context context, Location location);
}
