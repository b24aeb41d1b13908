package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * Detects whether the device has rebooted since the last known boot by
 * comparing the {@code BOOT_COUNT} system setting against a value we
 * persist in an app-scoped SharedPreferences file.
 * <p>
 * When a reboot is detected, a set of one-shot flags is stored which
 * callers consume (read-and-clear) once.
 */
public final class BootDetector {
    public static final String PREFS_NAME = "tslocationmanager";
    public static final String KEY_LAST_BOOT_COUNT = "last_boot_count";

    // ── One-shot boot flags ──────────────────────────────────────
    public static final String KEY_REBOOT_AT_BOOT_COUNT    = "reboot_at_boot_count";
    public static final String KEY_GEOFENCES_NEED_REBUILD  = "geofences_need_rebuild";
    public static final String KEY_TRACKING_NEEDS_REARM    = "tracking_needs_rearm";
    public static final String KEY_REHYDRATION_DEFERRED    = "rehydration_deferred";

    /** Cached boot_count for the current process (set by detectReboot). */
    public static volatile int cachedBootCount = -1;

    /**
     * @return {@code true} once after a detected reboot, when stored
     *         geofences should be re-registered with the OS.
     *         Consuming the flag clears it immediately (one-shot).
     */
    public static boolean needsGeofenceRebuild(Context context) {
        return consumeFlag(context, KEY_GEOFENCES_NEED_REBUILD);
    }

    /**
     * @return {@code true} once after a detected reboot, when rehydration
     *         should be deferred. Consuming the flag clears it (one-shot).
     */
    public static boolean isRehydrationDeferred(Context context) {
        return consumeFlag(context, KEY_REHYDRATION_DEFERRED);
    }

    /**
     * One-shot flag indicating that tracking must be re-armed after a
     * detected reboot. Consuming the flag clears it.
     *
     * @return {@code true} once per detected reboot.
     */
    public static boolean needsTrackingRearm(Context context) {
        return consumeFlag(context, KEY_TRACKING_NEEDS_REARM);
    }

    /**
     * @return {@code true} when the device has rebooted since we last ran.
     *         Detects this by comparing the {@code BOOT_COUNT} system
     *         setting against the value we snapshotted last time.
     *         <p>
     *         When a reboot is detected, the one-shot flags are set.
     *         Later calls in the same boot session keep returning
     *         {@code true} while the stored reboot boot count matches.
     */
    public static boolean detectReboot(Context context) {
        try {
            Context app = context.getApplicationContext();

            // Cache the boot_count for the process lifetime.
            int currentBootCount = cachedBootCount;
            // A negative value means the setting has not been read in this process. The count only
            // changes on a reboot, which restarts the process, so one read is enough.
            if (currentBootCount < 0) {
                // With no default given, this throws when the setting is absent, and the catch
                // below reports no reboot.
                currentBootCount = Settings.Global.getInt(app.getContentResolver(), "boot_count");
                cachedBootCount = currentBootCount;
            }

            SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // -1 marks a first run with no snapshot, so a fresh install is never reported as a
            // reboot.
            int lastBootCount = prefs.getInt(KEY_LAST_BOOT_COUNT, -1);

            // Only a strict increase counts: stored 41 and current 42 is a reboot. A lower count
            // is just resynced below.
            if (lastBootCount >= 0 && currentBootCount > lastBootCount) {
                // Genuine reboot detected.
                TSLog.logger.info(TSLog.notice("Device reboot detected (BOOT_COUNT "
                        + lastBootCount + " -> " + currentBootCount
                        + "); geofence registrations must be rebuilt"));

                // Persist the new boot count and set all one-shot flags
                // in a single write.
                prefs.edit()
                        .putInt(KEY_LAST_BOOT_COUNT,           currentBootCount)
                        .putInt(KEY_REBOOT_AT_BOOT_COUNT,      currentBootCount)
                        .putBoolean(KEY_GEOFENCES_NEED_REBUILD, true)
                        .putBoolean(KEY_TRACKING_NEEDS_REARM,   true)
                        .putBoolean(KEY_REHYDRATION_DEFERRED,   true)
                        .apply();

                return true;
            }

            // No reboot detected: keep last_boot_count in sync.
            if (lastBootCount != currentBootCount) {
                prefs.edit().putInt(KEY_LAST_BOOT_COUNT, currentBootCount).apply();
            }

            // This stays true for the rest of the boot. After 41 -> 42 both stored counts are 42,
            // so later calls return true until the count moves past 42.
            return prefs.getInt(KEY_REBOOT_AT_BOOT_COUNT, -1) == currentBootCount;
        } catch (Throwable t) {
            // BOOT_COUNT unavailable — degrade gracefully (no rebuild).
            TSLog.logger.debug(TSLog.info("BootDetector: BOOT_COUNT unavailable — " + t.getMessage()));
            // Any failure sets no flags and reports no reboot.
            return false;
        }
    }

    /** Returns the SharedPreferences holding the boot-detection state. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Wipes all boot-detection state and resets the cached value. */
    public static void clearBootState(Context context) {
        // The next detectReboot re-reads the setting, and with the snapshot removed it acts as a
        // first run.
        cachedBootCount = -1;
        context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_LAST_BOOT_COUNT)
                .remove(KEY_REBOOT_AT_BOOT_COUNT)
                .remove(KEY_GEOFENCES_NEED_REBUILD)
                .remove(KEY_TRACKING_NEEDS_REARM)
                .remove(KEY_REHYDRATION_DEFERRED)
                .apply();
    }

    /** Read-and-clear helper for one-shot SharedPreferences boolean flags. */
    public static boolean consumeFlag(Context context, String key) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs =
                app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        if (!prefs.getBoolean(key, false)) return false;
        // The in-memory value changes at once, so a second consume in this process returns false
        // even before the write reaches disk.
        prefs.edit().putBoolean(key, false).apply();
        return true;
    }

    /** Resets only the cached boot_count without wiping prefs. */
    public static void resetCachedBootCount() {
        cachedBootCount = -1;
    }
}
