/*
 * Captures the power-save flag once, when the wrapper is constructed.
 */
package com.dorbefen.locationmanager.kotlin.events

import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent

class PowerSaveChangeEvent(event: PowerSaveModeChangeEvent) {
    val isPowerSaveMode: Boolean = event.isPowerSaveMode()
}
