// Stand-in for Play services' LocationServices (a device service): hands out the LocationManager-backed clients.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    public static ActivityRecognitionClient getActivityRecognitionClient(Context context) {
        return new ActivityRecognitionClient(context);
    }
}
