/*
 * Maps the authorization.strategy text to an enum; null or unknown text reads as NONE.
 */
package com.dorbefen.locationmanager.kotlin.config

enum class AuthorizationStrategy(val value: String) {
    NONE(""),
    JWT("JWT");

    companion object {
        fun fromValue(value: String?): AuthorizationStrategy = entries.firstOrNull { it.value == value } ?: NONE
    }
}
