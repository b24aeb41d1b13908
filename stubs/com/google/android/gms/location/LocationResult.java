// Stand-in for Play services' LocationResult: reads the fix LocationManager puts in a PendingIntent's intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) { this.locations = locations; }

    /** True if the intent carries a fix under {@link LocationManager#KEY_LOCATION_CHANGED}. */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED) != null;
    }

    /** The intent's fix as a result, or null if it carries none. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        // Always one fix, where a Play services result may carry a batch of several.
        return new LocationResult(Collections.singletonList(location));
    }

    /** The newest fix. */
    public Location getLastLocation() { return locations.get(locations.size() - 1); }

    /** The fixes, oldest first. */
    public List<Location> getLocations() { return locations; }
}
