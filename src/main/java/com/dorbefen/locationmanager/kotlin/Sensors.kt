/*
 * Exposes sensor availability as read-only properties; each getter fetches the instance from the
 * util Sensors.getInstance(context) on every read and delegates to its matching has-check.
 */
package com.dorbefen.locationmanager.kotlin

import android.content.Context

class Sensors(private val context: Context) {
    private val sensors: com.dorbefen.locationmanager.util.Sensors
        get() = com.dorbefen.locationmanager.util.Sensors.getInstance(context)

    val hasAccelerometer: Boolean
        get() = sensors.hasAccelerometer()

    val hasGyroscope: Boolean
        get() = sensors.hasGyroscope()

    val hasMagnetometer: Boolean
        get() = sensors.hasMagnetometer()

    val hasSignificantMotion: Boolean
        get() = sensors.hasSignificantMotion()
}
