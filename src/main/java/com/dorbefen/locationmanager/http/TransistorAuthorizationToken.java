package com.dorbefen.locationmanager.http;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.callback.TSCallback;

/** Refreshes the JWT access token. */
public final class TransistorAuthorizationToken {
    private TransistorAuthorizationToken() {}

    /** Refreshes through {@code refreshUrl} (DispatchRunnable kind 20). */
    public static void a(String refreshUrl, TSCallback callback, Context context) { throw new UnsupportedOperationException("PENDING"); }
}
