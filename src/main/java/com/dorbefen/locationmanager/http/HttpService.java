package com.dorbefen.locationmanager.http;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;

/** Posts stored locations to http.url. */
public class HttpService {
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

    /** Syncs in the background; {@code force} syncs whatever the count. */
    public void flush(boolean force) { throw new UnsupportedOperationException("PENDING"); }

    public void sync(TSSyncCallback callback) { throw new UnsupportedOperationException("PENDING"); }
}
