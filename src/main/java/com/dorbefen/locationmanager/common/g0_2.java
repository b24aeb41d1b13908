package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.content.Intent;

import com.dorbefen.locationmanager.logger.TSLog;

/**
 * The target type of DispatchRunnable kind 9. Nothing in the tree creates one or posts kind 9, so
 * nothing tells what it handles; kept minimal.
 */
public class g0_2 {
    public static final class b_2 {
        /** Kind 9's task: reports the intent it was handed, which nothing here handles. */
        public static void a(g0_2 target, Context context, Intent intent) {
            TSLog.logger.warn(TSLog.warn("g0_2: unhandled intent " + intent));
        }
    }
}
