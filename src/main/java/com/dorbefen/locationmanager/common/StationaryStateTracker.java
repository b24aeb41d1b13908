package com.dorbefen.locationmanager.common;

import android.content.Context;

/** Records when the device entered and left the stationary state. */
public final class StationaryStateTracker {
    private StationaryStateTracker() {}

    public static void enter(Context context) { throw new UnsupportedOperationException("PENDING"); }
    public static void exit(Context context) { throw new UnsupportedOperationException("PENDING"); }
}
