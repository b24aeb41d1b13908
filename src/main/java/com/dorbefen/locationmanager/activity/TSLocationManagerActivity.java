/*
 * Starts the screens the SDK needs from the user. openScreen starts the given intent from any
 * context and logs the outcome instead of throwing.
 */
package com.dorbefen.locationmanager.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.logger.TSLog;

/** Translucent activity the SDK starts when it needs the user (permissions, settings). */
public class TSLocationManagerActivity extends Activity {
    /**
     * DispatchRunnable kind 10: starts {@code intent} (the screen for {@code action}); a new task when
     * {@code context} is no activity.
     */
    public static void openScreen(Intent intent, Context context, String action) {
        // A start from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform refuses it.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            TSLog.logger.info(TSLog.info("Opened " + action + ": " + intent));
        } catch (ActivityNotFoundException | SecurityException e) {
            TSLog.logger.warn(TSLog.warn("Could not open " + action + ": " + e.getMessage()));
        }
    }
}
