package com.dorbefen.locationmanager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the stationary geofence's EXIT. */
public class StationaryGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }
}
