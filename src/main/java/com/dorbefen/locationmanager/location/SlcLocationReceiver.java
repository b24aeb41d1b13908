package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the SLC provider's fixes and moving-geofence transitions. */
public class SlcLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }
}
