package com.dorbefen.locationmanager.location;

import android.content.Context;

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
    public static boolean canRunExpeditedWork(Context context) { throw new UnsupportedOperationException("PENDING"); }
}
