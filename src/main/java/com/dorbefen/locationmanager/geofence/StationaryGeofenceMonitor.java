package com.dorbefen.locationmanager.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

/**
 * Maintains a single native Play Services geofence enclosing the stationary anchor.
 *
 * <p>An EXIT transition is delivered through {@link StationaryGeofenceReceiver}.
 * The geofence never expires.
 *
 * <p>The radius is read from the config's {@code stationaryRadius} and
 * defaults to {@link #DEFAULT_RADIUS_METERS} when unset. Callers may pass an
 * explicit radius to {@link #arm(Location, float)} instead.
 */
public class StationaryGeofenceMonitor {

    /**
     * The PendingIntent's URI and request code derive from whichever id the monitor is built with.
     */
    public static final String STATIONARY_GEOFENCE_ID = "tslocationmanager:slc:stationary";

    /** Default radius when {@code stationaryRadius} is unset. */
    public static final float DEFAULT_RADIUS_METERS = 150f;

    public final Context appContext;
    public final String geofenceId;

    // Current stationary anchor; written from arm() on any thread, so volatile.
    public volatile Location center;

    public StationaryGeofenceMonitor(@NonNull Context context, @NonNull String geofenceId) {
        // The application context is kept so the monitor never holds an Activity or Service
        // context.
        this.appContext  = context.getApplicationContext();
        this.geofenceId  = geofenceId;
    }

    // -------------------------------------------------------------------------
    // PendingIntent
    // -------------------------------------------------------------------------

    @NonNull
    public static PendingIntent getPendingIntent(@NonNull Context context, @NonNull String geofenceId) {
        Intent intent = new Intent(context, StationaryGeofenceReceiver.class);
        // Unique data URI distinguishes the stationary PI from any event-geofence PIs.
        intent.setData(Uri.parse("tslocationmanager://geofence/stationary/" + Uri.encode(geofenceId)));
        // Two ids with the same hash still yield distinct PendingIntents, because the data URI
        // differs and takes part in Intent matching.
        int requestCode = geofenceId.hashCode();
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, so arm and disarm address
        // the same registration.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    // -------------------------------------------------------------------------
    // Arm / disarm
    // -------------------------------------------------------------------------

    /**
     * Replaces any prior stationary geofence with a new one centered on
     * {@code location}. The fence radius is read from the config's
     * {@code stationaryRadius}; an unset/0 value falls back to
     * {@link #DEFAULT_RADIUS_METERS}.
     *
     * @return {@code true} once the geofence registration was requested;
     *         {@code false} on {@link SecurityException}.
     */
    public boolean arm(@NonNull Location location) {
        // Example: stationaryRadius 0 or negative gives 150 m; 200 gives 200 m.
        int configuredRadius = TSConfig.getInstance(appContext).geo().stationaryRadius;
        return arm(location, configuredRadius > 0 ? (float) configuredRadius : DEFAULT_RADIUS_METERS);
    }

    /**
     * Removes the active stationary geofence.  Safe to call when none is set.
     */
    public void disarm() {
        TSLog.logger.debug(TSLog.off("Stationary geofence [" + geofenceId + "]"));
        PendingIntent pi = getPendingIntent(appContext, geofenceId);
        // Read once into a local so a concurrent change cannot split the removal across two
        // clients.
        GeofenceClient client = clientOverride;
        if (client != null) {
            client.removeGeofences(pi);
        } else {
            GeofencingClient geofencingClient =
                    LocationServices.getGeofencingClient(appContext.getApplicationContext());
            geofencingClient.removeGeofences(pi);
        }
        // Cleared immediately, without waiting for the asynchronous removal result.
        center = null;
    }

    @Nullable
    public Location getCenter() {
        return center;
    }

    /**
     * Optional override for geofence registration; when null, the Play
     * Services {@link GeofencingClient} is used.
     */
    public interface GeofenceClient {
        void removeGeofences(@NonNull PendingIntent pendingIntent);
        void addGeofences(@NonNull GeofencingRequest request, @NonNull PendingIntent pendingIntent);
    }

    public static GeofenceClient clientOverride;

    /**
     * Replaces any prior stationary geofence with one centered on
     * {@code location} with the given {@code radius}.
     *
     * @return {@code true} once the geofence registration was requested;
     *         {@code false} on {@link SecurityException}.
     */
    @SuppressLint("MissingPermission")
    public boolean arm(@NonNull Location location, float radius) {
        return arm(location, radius, false);
    }

    @SuppressLint("MissingPermission")
    public boolean arm(
        @NonNull Location location,
        float radius,
        boolean initialTriggerExit
    ) {
        TSLog.logger.debug(TSLog.on(
            "Stationary geofence [" + geofenceId + "]"
            + " @ " + location.getLatitude() + "," + location.getLongitude()
            + " radius=" + radius + "m"
            + (initialTriggerExit ? " INITIAL_TRIGGER_EXIT" : "")));

        // EXIT is the only transition requested, so entering or dwelling never reaches the
        // receiver.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(geofenceId)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        GeofencingRequest request = new GeofencingRequest.Builder()
                .addGeofence(geofence)
                // INITIAL_TRIGGER_EXIT fires right away if the device is already
                // outside the fence; otherwise no initial trigger is requested.
                .setInitialTrigger(initialTriggerExit
                    ? GeofencingRequest.INITIAL_TRIGGER_EXIT
                    : 0)
                .build();

        // Only a synchronous SecurityException is caught. Failures reported later through the Play
        // Services Task do not affect the return value.
        try {
            PendingIntent pi = getPendingIntent(appContext, geofenceId);
            GeofenceClient client = clientOverride;
            if (client != null) {
                // Same PendingIntent for both calls, so the new fence replaces any residual
                // registration under this id.
                client.removeGeofences(pi);
                client.addGeofences(request, pi);
            } else {
                GeofencingClient geofencingClient =
                        LocationServices.getGeofencingClient(appContext.getApplicationContext());

                // Evict any residual registration first, then add.
                geofencingClient.removeGeofences(pi);
                geofencingClient.addGeofences(request, pi);
            }
            // center is updated only after both calls return without throwing. On
            // SecurityException the previous center stays.
            center = location;
            return true;
        } catch (SecurityException e) {
            // Location permission denied: leave the stationary region unarmed.
            TSLog.logger.error(TSLog.error(
                "StationaryGeofenceMonitor.arm SecurityException: " + e.getMessage()));
            return false;
        }
    }
}
