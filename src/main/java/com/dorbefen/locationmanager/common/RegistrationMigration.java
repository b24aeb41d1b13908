/*
 * Finds and cancels PendingIntents still held by the system under a fixed catalogue of component,
 * action, data URI and request-code combinations. runMigration gates the sweep on a process-wide
 * AtomicBoolean and on two SharedPreferences markers, the schema number and the app version code.
 * When the sweep runs, cancelStaleRegistrations walks getRegistrations and probes each entry
 * through createPendingIntent with FLAG_NO_CREATE. For each live match it removes
 * activity-recognition and location updates where flagged, then cancels the intent. Afterwards the
 * markers are rewritten so later runs of the same app version skip the sweep; clearMigrationState
 * and resetMigrated undo the gates.
 */
package com.dorbefen.locationmanager.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.location.LocationServices;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registration sweep that cancels live PendingIntent registrations left behind by a previous
 * SDK version.
 *
 * <p>Runs at most once per process (static flag), and only when the stored
 * {@code registration_schema_version} is older than {@link #SCHEMA_VERSION} or the app version
 * differs from the one recorded at the last sweep.
 */
public final class RegistrationMigration {

    /**
     * Preference file holding the two sweep markers; runMigration and clearMigrationState both
     * open it under this name.
     */
    public static final String PREFS_NAME = "tslocationmanager";
    public static final String KEY_SCHEMA_VERSION = "registration_schema_version";
    public static final String KEY_SWEEP_APP_VERSION = "registration_sweep_app_version";
    /**
     * Compared with the stored schema value; raising it makes every install whose stored value is
     * lower sweep again. A missing value reads as -1, so a fresh install also sweeps.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * The kind picks the PendingIntent factory createPendingIntent probes with: getService for
     * this value, getForegroundService for KIND_FGS, and getBroadcast otherwise.
     */
    public static final int KIND_SERVICE = 0;

    public static final int KIND_FGS = 1;

    public static final int KIND_RECEIVER = 2;

    public static final String PACKAGE_PREFIX = "com.dorbefen.locationmanager.";


    /**
     * Process-wide gate: once true, runMigration returns at once until resetMigrated or
     * clearMigrationState sets it false. It is also set when the markers were already current and
     * no sweep ran.
     */
    public static final AtomicBoolean migrated = new AtomicBoolean(false);


    /**
     * One probe target. The intent is rebuilt from className plus optional action and data URI and
     * matched with requestCode; the two booleans choose which update removals run before cancel,
     * and label only feeds log lines.
     */
    public static final class Registration {
        public final int     kind;
        public final String  className;
        public final String  action;
        public final String  data;
        public final int     requestCode;
        public final boolean usesActivityRecognition;
        public final boolean usesLocationUpdates;
        public final String  label;

        public Registration(int kind, String className, String action, String data, int requestCode,
                            boolean usesActivityRecognition, boolean usesLocationUpdates, String label) {
            this.kind = kind; this.className = className; this.action = action; this.data = data;
            this.requestCode = requestCode;
            this.usesActivityRecognition = usesActivityRecognition;
            this.usesLocationUpdates = usesLocationUpdates; this.label = label;
        }
    }


    /**
     * Builds a new list on each call, 35 entries in all (8 + 2 + 24 + 1). Each entry has to
     * reproduce the component, action, data and request code of the registration it targets,
     * because PendingIntent matching compares those fields.
     */
    public static List<Registration> getRegistrations() {
        List<Registration> list = new ArrayList<>();

        String[][] services = {
                {PACKAGE_PREFIX + "service.ActivityRecognitionService", "activity", ""},
                {PACKAGE_PREFIX + "service.TrackingService",             "",         "location"},
                {PACKAGE_PREFIX + "service.GeofencingService",           "",         "location"},
                {PACKAGE_PREFIX + "service.PolygonGeofencingService",    "",         "location"}
        };
        for (String[] svc : services) {
            String cls        = svc[0];
            // An empty string in column 1 or 2 means false; for example the TrackingService row
            // gives usesActivityRecognition false and usesLocationUpdates true.
            boolean usesActRc = !svc[1].isEmpty();
            boolean usesLocRc = !svc[2].isEmpty();
            // Text after the last dot, e.g. TrackingService; it is used only in the label.
            String shortName  = cls.substring(cls.lastIndexOf('.') + 1);
            // Each service class is listed twice, once per factory, so that both getService and
            // getForegroundService are probed.
            list.add(new Registration(KIND_SERVICE, cls, null, null, 0, usesActRc, usesLocRc, "v3-4.0.12 " + shortName + " (service)"));
            list.add(new Registration(KIND_FGS,     cls, null, null, 0, usesActRc, usesLocRc, "v3-4.0.12 " + shortName + " (fgs)"));
        }

        list.add(new Registration(KIND_SERVICE, PACKAGE_PREFIX + "service.GeofencingService", "STATIONARY_GEOFENCE", null, 0, false, false, "v3-4.0.12 stationary (service)"));
        list.add(new Registration(KIND_FGS,     PACKAGE_PREFIX + "service.GeofencingService", "STATIONARY_GEOFENCE", null, 0, false, false, "v3-4.0.12 stationary (fgs)"));

        String[] receivers = {
                PACKAGE_PREFIX + "service.ServiceLaunchReceiver",
                PACKAGE_PREFIX + "service.FgsLaunchReceiver",
                PACKAGE_PREFIX + "service.FgsLaunchRx"
        };
        // Each receiver class yields eight entries. The same geofencing data URI recurs with
        // different actions and request codes (0, 1002, 1000, 1003), and each combination is
        // probed separately.
        for (String r : receivers) {
            String shortName = r.substring(r.lastIndexOf('.') + 1);
            String base      = "tslocationmanager://service/";

            list.add(new Registration(KIND_RECEIVER, r, null,               base + "tracking",           0,    false, true,  shortName + " tracking"));
            list.add(new Registration(KIND_RECEIVER, r, null,               base + "activityrecognition", 0,    true,  false, shortName + " activityrecognition"));
            list.add(new Registration(KIND_RECEIVER, r, null,               base + "polygongeofencing",  0,    false, true,  shortName + " polygongeofencing"));
            list.add(new Registration(KIND_RECEIVER, r, null,               base + "geofencing",         0,    false, true,  shortName + " geofencing (rc0)"));
            list.add(new Registration(KIND_RECEIVER, r, "STATIONARY_GEOFENCE",base + "geofencing",        0,    false, false, shortName + " stationary (rc0)"));
            list.add(new Registration(KIND_RECEIVER, r, "geofencing",        base + "geofencing",        1002, false, false, shortName + " geofencing (rc1002)"));
            list.add(new Registration(KIND_RECEIVER, r, "STATIONARY_GEOFENCE",base + "geofencing",       1000, false, false, shortName + " stationary (rc1000)"));
            list.add(new Registration(KIND_RECEIVER, r, "location",          base + "geofencing",        1003, false, true,  shortName + " HA-sampling (rc1003)"));
        }

        list.add(new Registration(
                KIND_RECEIVER,
                PACKAGE_PREFIX + "location.SlcLocationReceiver",
                null,
                "tslocationmanager://location/slc-stationary",
                1,
                false, false,
                "4.1.x slc-stationary"
        ));

        return list;
    }


    public static void resetMigrated() {
        migrated.set(false);
    }


    public static void runMigration(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (migrated.get()) {
            return;
        }

        // getAppVersionCode returns -1 on failure. Even then, with no stored markers the stored
        // schema default of -1 is below SCHEMA_VERSION, so the sweep still runs.
        long currentVersion = getAppVersionCode(appContext);
        int storedSchema    = prefs.getInt(KEY_SCHEMA_VERSION, -1);
        long storedApp      = prefs.getLong(KEY_SWEEP_APP_VERSION, -1);

        // Skips only when both markers match. For example, stored schema 1 and stored app 42 with
        // current version 42 skips, while an update to 43 sweeps again.
        if (storedSchema >= SCHEMA_VERSION && storedApp == currentVersion) {
            migrated.set(true);
            return;
        }

        int cancelled = cancelStaleRegistrations(appContext);

        // Markers are written after every sweep, even when single entries failed, because
        // cancelStaleRegistrations logs per-entry exceptions and carries on.
        prefs.edit()
             .putInt(KEY_SCHEMA_VERSION, SCHEMA_VERSION)
             .putLong(KEY_SWEEP_APP_VERSION, currentVersion)
             .apply();

        migrated.set(true);

        if (cancelled > 0) {
            TSLog.logger.info(TSLog.info(
                "Registration migration (schema " + SCHEMA_VERSION + "): cancelled "
                    + cancelled + " stale registration(s) from a previous SDK version"
            ));
        } else {
            TSLog.logger.debug("Registration migration (schema " + SCHEMA_VERSION + "): clean");
        }
    }


    /**
     * Returns how many entries had a live PendingIntent and reached pi.cancel(). Entries with no
     * match are skipped silently, and failures are logged without stopping the loop.
     */
    public static int cancelStaleRegistrations(Context context) {
        int       cancelled    = 0;
        // The activity recognition client is fetched lazily, only when a live entry needs it, and
        // once per sweep while it is non-null. If it comes back null, removal is skipped but the
        // intent is still cancelled.
        ActivityRecognitionClients.ActivityClient arClient = null;


        for (Registration reg : getRegistrations()) {
            try {
                PendingIntent pi = createPendingIntent(context, reg);
                if (pi == null) {
                    continue;
                }

                TSLog.logger.info(TSLog.warn("🧹 Cancelling stale registration: " + reg.label));


                if (reg.usesActivityRecognition) {
                    if (arClient == null) {
                        arClient = ActivityRecognitionClients.getClient(context);
                    }
                    if (arClient != null) {
                        arClient.removeActivityUpdates(pi);
                        arClient.removeActivityTransitionUpdates(pi);
                    }
                }


                // Goes through removeLocationUpdates so an assigned locationRemover can replace
                // the fused provider call.
                if (reg.usesLocationUpdates) {
                    removeLocationUpdates(context, pi);
                }


                // Cancel comes last, so the removal calls above receive the intent before it is
                // cancelled.
                pi.cancel();
                cancelled++;

            } catch (Exception e) {
                TSLog.logger.warn(TSLog.warn(
                    "Registration migration: sweep failed for " + reg.label + ": " + e.getMessage()
                ));
            }
        }

        return cancelled;
    }


    /**
     * Clears both gates so the next runMigration call sweeps whatever the app version.
     */
    public static void clearMigrationState(Context context) {
        migrated.set(false);
        context.getApplicationContext()
               .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .remove(KEY_SCHEMA_VERSION)
               .remove(KEY_SWEEP_APP_VERSION)
               .apply();
    }


    @FunctionalInterface
    public interface LocationRemover {
        void removeLocationUpdates(PendingIntent pi);
    }

    /**
     * Mutable static hook. When non-null it takes every location removal in place of the fused
     * provider, and its exceptions are caught only by the per-entry catch in
     * cancelStaleRegistrations.
     */
    public static LocationRemover locationRemover = null;

    @SuppressLint("MissingPermission")
    public static void removeLocationUpdates(Context context, PendingIntent pi) {
        if (locationRemover != null) {
            locationRemover.removeLocationUpdates(pi);
            return;
        }
        try {
            // The returned Task is not awaited; only exceptions thrown synchronously are caught
            // here.
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pi);
        } catch (Exception e) {
            TSLog.logger.warn(TSLog.warn(
                "Registration migration: removeLocationUpdates failed: " + e.getMessage()
            ));
        }
    }


    /**
     * setClassName with the context ties the component to this app's package. Data and action are
     * set only when present, so null fields stay unset, as in the registrations being matched.
     */
    public static PendingIntent createPendingIntent(Context context, Registration reg) {
        Intent intent = new Intent();
        intent.setClassName(context, reg.className);

        if (reg.data != null) {
            intent.setData(Uri.parse(reg.data));
        }
        if (reg.action != null) {
            intent.setAction(reg.action);
        }

        // Probe only: returns null when no matching PendingIntent exists.
        int flags = Util.getPendingIntentFlags(
            PendingIntent.FLAG_NO_CREATE
        );

        try {
            switch (reg.kind) {
                case KIND_SERVICE:
                    return PendingIntent.getService(context, reg.requestCode, intent, flags);

                case KIND_FGS:
                    // getForegroundService requires Android O or later; before that, FGS entries
                    // return null and the caller skips them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return PendingIntent.getForegroundService(context, reg.requestCode, intent, flags);
                    }
                    return null;
                // KIND_RECEIVER and any unknown kind fall through to getBroadcast.
                default:
                    return PendingIntent.getBroadcast(context, reg.requestCode, intent, flags);
            }
        } catch (Exception e) {
            TSLog.logger.warn(TSLog.warn(
                "Registration migration: probe failed for " + reg.label + ": " + e.getMessage()
            ));
            return null;
        }
    }


    /**
     * Returns the full long version code on P and later, the int versionCode before P, and -1 if
     * the package lookup throws.
     */
    public static long getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } catch (Exception e) {
            return -1L;
        }
    }
}
