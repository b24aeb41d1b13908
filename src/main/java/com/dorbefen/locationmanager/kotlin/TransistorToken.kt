/*
 * Holds JWT sync credentials, with the default refresh form whose placeholder matches the one the
 * token refresh replaces with the stored refresh token.
 */
package com.dorbefen.locationmanager.kotlin

/** Credentials for a sync server that authorizes with JWT. */
data class TransistorToken(
    val apiUrl: String,
    val accessToken: String,
    val refreshToken: String,
    val refreshUrl: String,
    val expires: Long
) {
    companion object {
        /** Form posted to refreshUrl; "{refreshToken}" is replaced by the refresh token. */
        val REFRESH_PAYLOAD: Map<String, Any?> = mapOf("refresh_token" to "{refreshToken}")
    }
}
