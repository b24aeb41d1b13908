/*
 * Wraps a permission step for a list of permissions as a Runnable, so it can run later on an
 * executor or thread. The constructor captures the context, list, listener and mode, and run()
 * passes them to one of two static LocationAuthorization methods, chosen by mode.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.common.PermissionListener;

import java.util.ArrayList;

public final class LocationAuthorizationListTask implements Runnable {
    public final int mode;
    public final Context context;
    public final ArrayList<String> list;
    public final PermissionListener callback;

    public LocationAuthorizationListTask(Context context, ArrayList<String> list, PermissionListener callback, int mode) {
        this.mode = mode;
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override public final void run() {
        // Only mode 0 takes the request path. Every other value, negative ones included, falls
        // through to the callback path.
        switch (mode) {
            case 0:
                LocationAuthorization.runPermissionListRequest(context, list, callback);
                break;
            default:
                LocationAuthorization.runPermissionListCallback(context, list, callback);
        }
    }
}
