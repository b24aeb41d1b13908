/*
 * Maps two action names to a settings intent, and uses an intent only after the package manager
 * confirms some activity handles it. show stores the current time under the action in private
 * preferences, then posts the launch to the UI handler. request reads that time back to report
 * whether and when the screen was shown. Any other action name gets no intent, so show returns
 * false and request returns null.
 */
package com.dorbefen.locationmanager.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;

import app.tasks.DispatchRunnable;

/**
 * Opens the power-manager and battery-optimization settings screens. A screen is available when its intent
 * resolves to an activity; each action remembers in preferences when it was last shown.
 */
public class DeviceSettings {
    public static final String POWER_MANAGER = "POWER_MANAGER";
    public static final String IGNORE_BATTERY_OPTIMIZATIONS = "IGNORE_BATTERY_OPTIMIZATIONS";
    /**
     * Name of the preference file; its keys are the action strings and its values are epoch
     * milliseconds.
     */
    private static final String PREFS = "TSLocationManager.deviceSettings";
    /** Manufacturers' power-manager screens (package, activity), tried in order. */
    private static final String[][] POWER_MANAGERS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
    };
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    public static DeviceSettings getInstance() { return INSTANCE; }

    /** Opens the screen for {@code action} (posted to the UI thread) and marks it seen; false when unavailable. */
    public boolean show(Context context, String action) {
        Intent intent = intentFor(context, action);
        if (intent == null) return false;
        // The time is saved before the launch is posted, so the action counts as seen even if the
        // screen never opens.
        prefs(context).edit().putLong(action, System.currentTimeMillis()).apply();
        BackgroundGeolocation.getUiHandler().post(new DispatchRunnable(intent, context, action, 10));
        return true;
    }

    /** Whether the screen for {@code action} was shown before, and when; null when it is unavailable. */
    public DeviceSettingsRequest request(Context context, String action) {
        // Resolving here as well keeps request consistent with show: an action unavailable on this
        // device is never reported.
        if (intentFor(context, action) == null) return null;
        long lastSeenAt = prefs(context).getLong(action, 0L);
        // An action never shown reads the 0 default, which gives seen false and lastSeenAt 0.
        return new DeviceSettingsRequest(action, lastSeenAt > 0, lastSeenAt);
    }

    public boolean isIgnoringBatteryOptimization(Context context) {
        // Battery optimization exemptions and isIgnoringBatteryOptimizations arrive with API 23;
        // below that, true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** The resolvable intent for {@code action}, or null. */
    private static Intent intentFor(Context context, String action) {
        if (IGNORE_BATTERY_OPTIMIZATIONS.equals(action)) {
            // Asks for an exemption for this app's own package.
            return resolvable(context, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + context.getPackageName())));
        }
        if (!POWER_MANAGER.equals(action)) return null;
        // The first component that resolves wins, so the table order sets the priority.
        for (String[] component : POWER_MANAGERS) {
            Intent intent = resolvable(context, new Intent().setComponent(new ComponentName(component[0], component[1])));
            if (intent != null) return intent;
        }
        // With no known component on the device, falls back to the general battery-optimization
        // list.
        return resolvable(context, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    private static Intent resolvable(Context context, Intent intent) {
        // resolveActivity returns null when no activity handles the intent.
        return context.getPackageManager().resolveActivity(intent, 0) != null ? intent : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
