/*
 * Gives dispatched intents a landing point that only logs each one as a warning.
 */
package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * The target type of DispatchRunnable kind 9: it is handed an intent, which it reports as
 * unhandled.
 */
public class IntentTarget {
    /** Kind 9's task: reports the intent it was handed, which nothing here handles. */
    public static void handle(IntentTarget target, Context context, Intent intent) {
        // The intent's toString is what identifies it in the warning line.
        TSLog.logger.warn(TSLog.warn("IntentTarget: unhandled intent " + intent));
    }
}
