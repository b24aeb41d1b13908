/*
 * Maps integer permission codes to statuses; fromValue returns DENIED for unlisted codes such as
 * 0.
 */
package com.dorbefen.locationmanager.kotlin

enum class PermissionStatus(val value: Int) {
    DENIED(2),
    ALWAYS(3),
    WHEN_IN_USE(4),
    DENIED_ALWAYS(5);

    companion object {
        fun fromValue(value: Int): PermissionStatus =
            entries.firstOrNull { it.value == value } ?: DENIED
    }
}
