/*
 * Holds the authorization group's token settings for reflection-based indexing. The constructor's
 * types (four Strings, a JSONObject, a long) follow the field order, which FieldIndex needs in
 * order to find it.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

import org.json.JSONObject;

/** Authorization of HTTP sync requests. */
public class AuthorizationState {
    /** "" none, "JWT" bearer token. */
    @ConfigSpec(hasDefaultString = true, oneOf = {"", "JWT"})
    public String strategy;
    /**
     * No defaultString is given, so the annotation member's own default applies; the same holds
     * for refreshToken and refreshUrl.
     */
    @ConfigSpec(hasDefaultString = true)
    public String accessToken;
    @ConfigSpec(hasDefaultString = true)
    public String refreshToken;
    @ConfigSpec(hasDefaultString = true)
    public String refreshUrl;
    /** Form fields posted to refreshUrl; "{refreshToken}" is replaced by the refresh token. */
    @ConfigSpec(hasDefaultJson = true, defaultJson = "{}")
    public JSONObject refreshPayload;
    /** Expiry of the access token, epoch ms; -1 unknown. */
    @ConfigSpec(hasDefaultLong = true, defaultLong = -1)
    public long expires;

    /**
     * expires is stored as given; -1 marks it unknown, matching its spec default.
     */
    public AuthorizationState(String strategy, String accessToken, String refreshToken, String refreshUrl,
                              JSONObject refreshPayload, long expires) {
        this.strategy = strategy;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.refreshUrl = refreshUrl;
        this.refreshPayload = refreshPayload;
        this.expires = expires;
    }
}
