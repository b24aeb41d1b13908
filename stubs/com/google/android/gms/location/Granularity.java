// Stand-in for Play services' Granularity constants (a device service's fix granularity).
package com.google.android.gms.location;

public final class Granularity {
    public static final int GRANULARITY_PERMISSION_LEVEL = 0;
    public static final int GRANULARITY_FINE = 2;

    private Granularity() {}
}
