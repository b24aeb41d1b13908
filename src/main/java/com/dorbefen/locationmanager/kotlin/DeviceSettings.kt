package com.dorbefen.locationmanager.kotlin

import android.content.Context
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation
import com.dorbefen.locationmanager.device.DeviceSettings as AdapterDeviceSettings

/**
 * Native-only access to battery / background-restriction settings screens.
 *
 * This class lets you:
 *
 * 1. Show the battery-settings screens to the user.
 * 2. Request "ignore battery optimizations" or the power manager screen via a
 *    [DeviceSettingsRequest], which exposes the request's `seen` / `lastSeenAt` state.
 *
 * ## Example
 *
 * ```kotlin
 * val deviceSettings = DeviceSettings(context)
 * if (!deviceSettings.isIgnoringBatteryOptimizations()) {
 *     val req = deviceSettings.requestIgnoreBatteryOptimizations()
 *     Log.d("seen", req?.seen.toString())
 * }
 * ```
 *
 * @param context any [Context]
 */
class DeviceSettings(private val context: Context) {

    /**
     * Used only by isPowerSaveMode; every other call goes through impl().
     */
    private fun adapter(): BackgroundGeolocation {
        return BackgroundGeolocation.getInstance(context)
    }

    /**
     * getInstance takes no context, so each call below passes this object's context itself.
     */
    private fun impl(): AdapterDeviceSettings {
        return AdapterDeviceSettings.getInstance()
    }

    /**
     * Show the "power manager" settings screen.
     */
    fun showPowerManager(): Boolean {
        // The result of the adapter's show is returned unchanged. The same action string is used
        // by requestPowerManager.
        return impl().show(context, "POWER_MANAGER")
    }

    /**
     * Request the "power manager" settings screen.
     *
     * @return the request, or `null` if none is available
     */
    fun requestPowerManager(): DeviceSettingsRequest? {
        val request = impl().request(context, "POWER_MANAGER")
        // A null request from the adapter stays null; a non-null one is wrapped so callers never
        // receive the adapter's request type.
        return request?.let { DeviceSettingsRequest(it) }
    }

    /**
     * Show the "ignore battery optimizations" settings screen.
     */
    fun showIgnoreBatteryOptimizations(): Boolean {
        // The same action string is used by requestIgnoreBatteryOptimizations.
        return impl().show(context, "IGNORE_BATTERY_OPTIMIZATIONS")
    }

    /**
     * Request the "ignore battery optimizations" settings screen.
     *
     * @return the request, or `null` if none is available
     */
    fun requestIgnoreBatteryOptimizations(): DeviceSettingsRequest? {
        val request = impl().request(context, "IGNORE_BATTERY_OPTIMIZATIONS")
        return request?.let { DeviceSettingsRequest(it) }
    }

    /**
     * Whether the OS is currently in **Low Power / Battery Saver** mode.
     *
     * ```kotlin
     * if (deviceSettings.isPowerSaveMode()) {
     *     // prompt user to disable battery saver for reliable tracking
     * }
     * ```
     */
    fun isPowerSaveMode(): Boolean {
        return adapter().isPowerSaveMode
    }

    /**
     * Whether the app is currently exempt from battery optimizations.
     */
    fun isIgnoringBatteryOptimizations(): Boolean {
        return impl().isIgnoringBatteryOptimization(context)
    }
}
