package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * The target type of DispatchRunnable kind 9. Nothing in the tree creates one or posts kind 9, so
 * nothing tells what it handles; kept minimal.
 */
public class IntentTarget {
    /** Kind 9's task: reports the intent it was handed, which nothing here handles. */
    public static void handle(IntentTarget target, Context context, Intent intent) {
        TSLog.logger.warn(TSLog.warn("IntentTarget: unhandled intent " + intent));
    }
}
