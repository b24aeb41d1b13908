package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the passive provider's fixes. */
public class PassiveLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }
}
