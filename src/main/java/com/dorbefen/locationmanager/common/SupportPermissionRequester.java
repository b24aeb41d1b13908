/*
 * Adapts PermissionRequester to a FragmentActivity. It attaches a PermissionHostFragment once, at
 * construction, and passes every request and its result callback to that fragment.
 */
package com.dorbefen.locationmanager.common;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

/** Asks through the support {@link PermissionHostFragment} of a FragmentActivity. */
public class SupportPermissionRequester implements PermissionRequester {
    public final PermissionHostFragment host;

    public SupportPermissionRequester(FragmentActivity activity) {
        this.host = PermissionHostFragment.attach(activity);
    }

    @Override
    public void requestPermissions(List<String> permissions, ResultCallback onResult) {
        host.askPermissions(permissions, onResult);
    }
}
