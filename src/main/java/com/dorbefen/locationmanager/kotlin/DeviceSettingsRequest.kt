package com.dorbefen.locationmanager.kotlin

import com.dorbefen.locationmanager.device.DeviceSettingsRequest as AdapterDeviceSettingsRequest

/**
 * A handle representing a device-settings request (power manager or
 * ignore-battery-optimizations).
 */
class DeviceSettingsRequest(
    private val req: AdapterDeviceSettingsRequest
) {
    /**
     * Action identifier, e.g. `"POWER_MANAGER"` or
     * `"IGNORE_BATTERY_OPTIMIZATIONS"`.
     */
    val action: String get() = req.action

    /**
     * The request's `seen` flag.
     */
    val seen: Boolean
        get() = req.toMap()["seen"] as Boolean

    /**
     * The request's `lastSeenAt` value.
     */
    val lastSeenAt: Long
        get() = req.toMap()["lastSeenAt"] as Long
}
