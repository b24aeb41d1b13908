/*
 * Holds an HTTP status and response body; success is derived from the status on every call rather
 * than stored.
 */
package com.dorbefen.locationmanager.event;

import org.json.JSONObject;

/** The response to an HTTP sync request. */
public class HttpEvent extends JsonEvent {
    private final int status;
    private final String responseText;

    public HttpEvent(int status, String responseText) {
        this.status = status;
        this.responseText = responseText;
    }

    public int getStatus() { return status; }
    /**
     * Only 2xx counts: 204 gives true, while 304 and 0 give false.
     */
    public boolean isSuccess() { return status >= 200 && status < 300; }
    public String getResponseText() { return responseText; }

    @Override public JSONObject toJson() {
        return json("status", status, "success", isSuccess(), "responseText", responseText);
    }
}
