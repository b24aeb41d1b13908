package com.dorbefen.locationmanager.service;

import android.content.Context;
import android.content.Intent;

/** Keeps location tracking in the foreground. */
public class TrackingService extends AbstractService {
    /** Moves tracking to moving ({@code true}) or back to stationary. */
    public static void setTracking(Context context, boolean isMoving) { throw new UnsupportedOperationException("PENDING"); }

    @Override
    protected boolean onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("PENDING");
    }
}
