/*
 * Adapts an activity that is not a FragmentActivity to PermissionRequester: the constructor
 * attaches or reuses the platform host fragment, and each request is forwarded to it to show the
 * system dialog.
 */
package com.dorbefen.locationmanager.common;

import android.app.Activity;

import java.util.List;

@SuppressWarnings("Convert2Lambda")
public class PlatformPermissionRequester implements PermissionRequester {
    public final PermissionHostFragment.PlatformPermissionHostFragment host;

    public PlatformPermissionRequester(Activity activity) {
        this.host = PermissionHostFragment.PlatformPermissionHostFragment.attach(activity);
    }

    public static PermissionRequester forActivity(Activity activity) {
        return new PlatformPermissionRequester(activity);
    }

    @Override
    public void requestPermissions(List<String> permissions, ResultCallback onResult) {
        // The host holds one callback, so a second call before a result replaces the first one's
        // callback.
        host.askPermissions(permissions, onResult);
    }
}
