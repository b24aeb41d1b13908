/*
 * Handles the provider's broadcasts, which carry either a geofencing event or a location result,
 * and ignores both while tracking is disabled in the config. A geofence exit re-centres the moving
 * geofence when the config says the device is moving, and otherwise asks the provider for a motion
 * change. Errored events and other transitions are dropped. For a location result, only the last
 * fix is used, and only if the provider accepts it. That fix is then journalled, fed to the
 * odometer, processed as a tracking location, used to re-centre the moving geofence and checked
 * for a missed stationary exit.
 */
package com.dorbefen.locationmanager.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationResult;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.common.LocationJournal;
import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.geofence.StationaryExitVerifier;
import com.dorbefen.locationmanager.geofence.TSGeofenceManager;

import org.json.JSONObject;

/**
 * Receives the SLC provider's fixes and its moving-geofence transitions. An accepted fix advances
 * the odometer and goes through {@link SlcLocationProcessor}.
 */
public class SlcLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        // Called only for its effect; the returned instance is not kept.
        BackgroundGeolocation.getInstance(ctx);
        TSConfig config = TSConfig.getInstance(ctx);
        if (!config.getEnabled()) return;
        SlcLocationProvider provider = SlcLocationProvider.getInstance(ctx);

        // Checked before the location result, so an intent with geofencing extras never reaches
        // the fix path below.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError() || geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_EXIT) return;
            // The moving geofence was left: re-centre it while moving, else motion has resumed.
            Location location = geofencingEvent.getTriggeringLocation();
            if (config.getIsMoving()) {
                provider.startMovingGeofence(location);
            } else {
                provider.requestMotionChange(true, null);
            }
            return;
        }

        if (!LocationResult.hasResult(intent)) return;
        Location location = LocationResult.extractResult(intent).getLastLocation();
        if (!provider.evaluateLocation(location)) return;
        LocationJournal.getInstance(ctx).add(location);

        Odometer odometer = Odometer.getInstance(ctx);
        // With no last activity, or one without a confidence field, the odometer gets a confidence
        // of 100.
        JSONObject activity = MotionActivityDispatcher.getLastActivity();
        // The metrics are computed from the odometer's last location before evaluate runs, so they
        // compare the new fix with the previous one.
        odometer.evaluate(location, activity != null ? activity.optInt("confidence", 100) : 100,
                odometer.metricsEngine.computeFor(location, odometer.getLastLocation(), 0));

        SlcLocationProcessor.process(ctx, location, TSLocation.TYPE_TRACKING, true);
        provider.maybeRecenterMovingGeofence(location);
        StationaryExitVerifier.auditMissedExit(ctx, TSGeofenceManager.getInstance(ctx), location);
    }
}
