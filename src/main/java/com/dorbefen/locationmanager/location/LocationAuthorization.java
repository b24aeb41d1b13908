package com.dorbefen.locationmanager.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dorbefen.locationmanager.common.ItemSet;
import com.dorbefen.locationmanager.common.PermissionListener;

import java.util.ArrayList;

/** The permissions tracking needs, asked before it starts. */
public final class LocationAuthorization {
    private LocationAuthorization() {}

    public static void runPermissionListRequest(Context context, ArrayList list, PermissionListener listener) { throw new UnsupportedOperationException("PENDING"); }
    public static void runPermissionListCallback(Context context, ArrayList list, PermissionListener listener) { throw new UnsupportedOperationException("PENDING"); }
    public static void runPermissionRequest(PermissionListener listener, ItemSet request) { throw new UnsupportedOperationException("PENDING"); }
    public static void runPermissionCallback(PermissionListener listener, ItemSet request) { throw new UnsupportedOperationException("PENDING"); }
    /** Expedited work runs as a location foreground job, which needs a location permission. */
    public static boolean canRunExpeditedWork(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for what tracking needs; onGranted once location is granted. */
    public static void withPermission(Context context, PermissionListener listener) {
        java.util.List<String> perms = java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        com.dorbefen.locationmanager.common.PermissionManager.getInstance(context).requestPermissions(
                canRunExpeditedWork(context) ? java.util.Collections.emptyList() : perms, listener);
    }
}
