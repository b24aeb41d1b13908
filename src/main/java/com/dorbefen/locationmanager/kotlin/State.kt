package com.dorbefen.locationmanager.kotlin

import com.dorbefen.locationmanager.kotlin.config.TrackingMode

/** A snapshot of the SDK's run state. */
data class State(
    val enabled: Boolean,
    val isMoving: Boolean,
    val trackingMode: TrackingMode,
    val odometer: Double,
    val odometerError: Double,
    val schedulerEnabled: Boolean,
    val didDeviceReboot: Boolean,
    val isFirstBoot: Boolean
)
