package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Restores tracking and geofences after a reboot. */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }

    /** DispatchRunnable kind 8. */
    public void b(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }
}
