/*
 * Carries the outcome of a token refresh: a success flag, error text and the server response.
 * toJson passes all three to JsonEvent.json under the keys success, error and response.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** Outcome of an access-token refresh. */
public class AuthorizationEvent extends JsonEvent {
    private final boolean success;
    private final String error;
    private final JSONObject response;

    public AuthorizationEvent(boolean success, String error, JSONObject response) {
        this.success = success;
        this.error = error;
        this.response = response;
    }

    public boolean isSuccess() { return success; }
    public String getError() { return error; }
    public JSONObject getResponse() { return response; }

    @Override public JSONObject toJson() {
        // The values are passed as given, including the error and response objects.
        return json("success", success, "error", error, "response", response);
    }
}
