/*
 * Sends the location store's current batch to the configured URL and keeps the rows until a 2xx
 * reply. flush and sync hand work to the shared thread pool, where the instance lock keeps two
 * syncs from ever overlapping. run reads the batch, posts it through the instance post, refreshes
 * the token and retries once on a 401, then reports to the UI handler. The static post performs
 * the raw HTTP exchange and is reused by the token refresh.
 */
package com.dorbefen.locationmanager.http;

import android.content.Context;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.common.LocationStore;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.config.state.AuthorizationState;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.HttpEvent;
import com.dorbefen.locationmanager.logger.TSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Posts stored locations to http.url, one sync at a time, on the SDK's thread pool. The body is
 * {@code {"location": [records...]}} with each http.params entry added beside "location"; the
 * request carries http.headers, Content-Type application/json and, with the JWT strategy,
 * {@code Authorization: Bearer <accessToken>}. A 2xx answer removes the posted rows; a 401 with an
 * authorization.refreshUrl refreshes the token and posts once more. Every response fires "http".
 */
public class HttpService {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile HttpService instance;
    public final Context context;

    public HttpService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HttpService getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpService.class) {
                if (instance == null) instance = new HttpService(context);
            }
        }
        return instance;
    }

    /**
     * Syncs in the background, without a callback, when http.url is set. The caller weighs the
     * autoSync threshold ({@code force} bypasses it there), so every flush posts all rows.
     */
    public void flush(boolean force) {
        // With an empty url nothing is queued; force is not read here.
        if (!TSConfig.getInstance(context).http().url.isEmpty()) sync(null);
    }

    /** Answers on the UI thread with the posted records, or "HTTP <status>" when kept. */
    public void sync(TSSyncCallback callback) {
        BackgroundGeolocation.getThreadPool().execute(() -> {
            // Runs serialize on this instance, so two threads never post or destroy the same batch
            // at once. A waiting sync reads a fresh batch once the lock is free.
            synchronized (this) {
                run(callback);
            }
        });
    }

    private void run(TSSyncCallback callback) {
        LocationStore store = LocationStore.getInstance(context);
        // An empty batch sends no request and fires no http event; a callback then succeeds with
        // the empty list.
        List<LocationModel> batch = store.batch();
        String error = null;
        if (!batch.isEmpty()) {
            try {
                int status = post(batch);
                // There is only one refresh and one retry; a second 401 ends as "HTTP 401". Each
                // post fires its own http event, so a retried sync fires two.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED && refresh()) status = post(batch);
                // Only 2xx removes rows: 204 destroys the batch, while 500 keeps it and reports
                // "HTTP 500".
                if (status >= 200 && status < 300) store.destroy(batch);
                else error = "HTTP " + status;
            } catch (IOException | JSONException e) {
                // A null exception message becomes the text "null".
                error = String.valueOf(e.getMessage());
            }
        }
        if (error != null) TSLog.logger.warn(TSLog.warn("Sync failed: " + error));
        if (callback == null) return;
        // An effectively final copy, as the lambda below requires.
        String failure = error;
        BackgroundGeolocation.getUiHandler().post(() -> {
            if (failure == null) callback.onSuccess(batch);
            else callback.onFailure(failure);
        });
    }

    private int post(List<LocationModel> batch) throws IOException, JSONException {
        TSConfig config = TSConfig.getInstance(context);
        JSONArray records = new JSONArray();
        for (LocationModel record : batch) records.put(record.json);
        JSONObject body = new JSONObject().put("location", records);
        JSONObject params = config.http().params;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Params are added after "location", so a param named "location" replaces the records.
            body.put(key, params.get(key));
        }
        // Copied through its text so that adding Authorization never changes the config's own
        // headers object.
        JSONObject headers = new JSONObject(config.http().headers.toString());
        AuthorizationState auth = config.authorization();
        // Replaces any configured header spelled exactly "Authorization".
        if ("JWT".equals(auth.strategy)) headers.put("Authorization", "Bearer " + auth.accessToken);
        StringBuilder text = new StringBuilder();
        int status = post(config.http().url, "application/json", body.toString(), headers, text);
        EventManager.getInstance(context).emit(BackgroundGeolocation.EVENT_HTTP, new HttpEvent(status, text.toString()));
        return status;
    }

    /** Refreshes the token through refreshUrl (DispatchRunnable kind 20, on this thread); true on success. */
    private boolean refresh() {
        // With no refreshUrl, a 401 is reported without any retry.
        String refreshUrl = TSConfig.getInstance(context).authorization().refreshUrl;
        if (refreshUrl.isEmpty()) return false;
        AtomicBoolean ok = new AtomicBoolean();
        // Runs while run still holds the sync lock, so other syncs wait for the refresh to finish.
        // onFailure leaves the flag false.
        new DispatchRunnable(refreshUrl, new TSCallback() {
            @Override public void onSuccess() { ok.set(true); }
            @Override public void onFailure(String error) {}
        }, context, 20).run();
        return ok.get();
    }

    /** POSTs {@code body} with {@code headers}; appends the response text and returns the status. */
    static int post(String url, String contentType, String body, JSONObject headers, StringBuilder response)
            throws IOException {
        // One connection per request, always disconnected in finally.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Set after Content-Type, so a configured Content-Type header replaces it. optString
            // turns non-string values into text.
            for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                String key = keys.next();
                connection.setRequestProperty(key, headers.optString(key));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and waits for the status line.
            int status = connection.getResponseCode();
            // A status of 400 or above reads the error stream. That stream may be null when there
            // is no body, and the response text then stays empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                try (InputStream stream = in) {
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the server declares.
                response.append(bytes.toString("UTF-8"));
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
