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
}
