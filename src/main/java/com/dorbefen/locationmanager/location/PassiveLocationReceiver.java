/*
 * Takes fixes broadcast for the passive provider and records those that pass evaluation as
 * tracking locations through SlcLocationProcessor.
 */
package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.config.TSConfig;

/**
 * Receives the passive provider's fixes: each goes through {@link PassiveLocationProvider#evaluateLocation};
 * accepted ones are recorded as tracking locations while tracking is enabled.
 */
public class PassiveLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationResult result = LocationResult.extractResult(intent);
        // An intent without a location result is ignored.
        if (result == null) return;
        PassiveLocationProvider provider = PassiveLocationProvider.getInstance(context);
        for (Location location : result.getLocations()) {
            // evaluateLocation runs for every fix in the batch, even while tracking is off,
            // because it is checked before the enabled flag.
            if (provider.evaluateLocation(location) && TSConfig.getInstance(context).getEnabled()) {
                SlcLocationProcessor.process(context, location, TSLocation.TYPE_TRACKING, true);
            }
        }
    }
}
