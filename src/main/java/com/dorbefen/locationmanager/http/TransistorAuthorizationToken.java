/*
 * Exchanges the stored refresh token for new credentials over a form POST through HttpService's
 * static post. The reply's tokens and expiry are written into the config in one commit. An
 * "authorization" event is emitted before the callback, so listeners see the outcome first.
 */
package com.dorbefen.locationmanager.http;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.edit.Editor;
import com.dorbefen.locationmanager.config.state.AuthorizationState;
import com.dorbefen.locationmanager.event.AuthorizationEvent;
import com.dorbefen.locationmanager.event.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

/** Refreshes the JWT access token. */
public final class TransistorAuthorizationToken {
    /**
     * Never instantiated; only the static method is used.
     */
    private TransistorAuthorizationToken() {}

    /**
     * Refreshes through {@code refreshUrl} (DispatchRunnable kind 20), blocking: POSTs
     * authorization.refreshPayload as form fields ("{refreshToken}" replaced by the refresh token),
     * stores access_token, refresh_token and expires from the JSON answer in the config, fires
     * "authorization" and answers the callback on the calling thread.
     */
    public static void refresh(String refreshUrl, TSCallback callback, Context context) {
        TSConfig config = TSConfig.getInstance(context);
        AuthorizationState auth = config.authorization();
        AuthorizationEvent event;
        try {
            StringBuilder form = new StringBuilder();
            for (Iterator<String> keys = auth.refreshPayload.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // With the payload {"refresh_token":"{refreshToken}"} and a stored refresh token
                // abc, the form becomes refresh_token=abc.
                String value = auth.refreshPayload.getString(key).replace("{refreshToken}", auth.refreshToken);
                if (form.length() > 0) form.append('&');
                // Fields are joined with '&', and URLEncoder form-encodes keys and values, turning
                // a space into '+'.
                form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            StringBuilder text = new StringBuilder();
            // No Authorization header is sent on the refresh, only the form Content-Type.
            int status = HttpService.post(refreshUrl, "application/x-www-form-urlencoded", form.toString(),
                    new JSONObject(), text);
            // A non-2xx reply leaves the config untouched.
            if (status < 200 || status >= 300) {
                event = new AuthorizationEvent(false, "HTTP " + status, null);
            } else {
                // access_token is required; a missing one throws before any value is set.
                // refresh_token and expires are optional, and their old values are kept when
                // absent.
                JSONObject response = new JSONObject(text.toString());
                Editor editor = config.edit();
                editor.set("authorization.accessToken", response.getString("access_token"));
                if (response.has("refresh_token")) editor.set("authorization.refreshToken", response.getString("refresh_token"));
                if (response.has("expires")) editor.set("authorization.expires", response.getLong("expires"));
                editor.commit();
                event = new AuthorizationEvent(true, null, response);
            }
        } catch (IOException | JSONException e) {
            // Network or parse errors become a failed event that carries the message.
            event = new AuthorizationEvent(false, String.valueOf(e.getMessage()), null);
        }
        EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_AUTHORIZATION, event);
        if (event.isSuccess()) callback.onSuccess();
        else callback.onFailure(event.getError());
    }
}
