package com.dorbefen.locationmanager.kotlin.events

/** Tracking was switched on or off. */
class EnabledChangeEvent(val enabled: Boolean)
