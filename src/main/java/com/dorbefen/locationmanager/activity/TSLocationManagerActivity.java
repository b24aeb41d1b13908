package com.dorbefen.locationmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Translucent activity the SDK starts when it needs the user (permissions, settings). */
public class TSLocationManagerActivity extends Activity {
    /** DispatchRunnable kind 10. */
    public static void a(Intent intent, Context context, String action) { throw new UnsupportedOperationException("PENDING"); }
}
