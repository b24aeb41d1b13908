package com.dorbefen.locationmanager.service;

import android.content.Intent;

/** Handles geofencing events in the foreground. */
public class GeofencingService extends AbstractService {
    public void v() { throw new UnsupportedOperationException("PENDING"); }

    @Override
    protected boolean onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("PENDING");
    }
}
