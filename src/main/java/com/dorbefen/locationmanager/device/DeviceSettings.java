package com.dorbefen.locationmanager.device;

import android.content.Context;

/** Opens the power-manager and battery-optimization settings screens. */
public class DeviceSettings {
    private static final DeviceSettings INSTANCE = new DeviceSettings();

    public static DeviceSettings getInstance() { return INSTANCE; }

    public boolean show(Context context, String action) { throw new UnsupportedOperationException("PENDING"); }
    public DeviceSettingsRequest request(Context context, String action) { throw new UnsupportedOperationException("PENDING"); }
    public boolean isIgnoringBatteryOptimization(Context context) { throw new UnsupportedOperationException("PENDING"); }
}
