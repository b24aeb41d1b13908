/*
 * Narrows stationary-geofence broadcasts to error-free EXIT transitions while tracking is enabled
 * and stationary, then hands the stored stationary anchor to StationaryExitVerifier.probeExit.
 * Every other case returns without action.
 */
package com.dorbefen.locationmanager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

/** Receives the stationary geofence's EXIT and has it verified before motion resumes. */
public class StationaryGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        // The result is discarded; the call is made first, for its side effects, before config and
        // manager are read.
        BackgroundGeolocation.getInstance(ctx);
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT) {
            return;
        }
        TSConfig config = TSConfig.getInstance(ctx);
        // An EXIT only counts while tracking is enabled and stationary; otherwise it is logged and
        // dropped.
        if (!config.getEnabled() || config.getIsMoving()) {
            TSLog.logger.debug(TSLog.info("Ignoring stationary EXIT (enabled=" + config.getEnabled()
                    + ", isMoving=" + config.getIsMoving() + ")"));
            return;
        }
        TSGeofenceManager manager = TSGeofenceManager.getInstance(ctx);
        Location anchor = manager.getStationaryLocation();
        // Without an anchor there is nothing to measure the exit against.
        if (anchor == null) return;
        StationaryExitVerifier.probeExit(ctx, manager, anchor);
    }
}
