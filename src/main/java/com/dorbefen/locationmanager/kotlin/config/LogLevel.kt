/*
 * Maps logger.logLevel integer codes, 0 for OFF through 5 for VERBOSE, to levels.
 */
package com.dorbefen.locationmanager.kotlin.config

enum class LogLevel(val value: Int) {
    OFF(0),
    ERROR(1),
    WARNING(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5);

    companion object {
        /** Codes with no matching entry map to OFF. */
        fun fromValue(value: Int): LogLevel = entries.firstOrNull { it.value == value } ?: OFF
    }
}
