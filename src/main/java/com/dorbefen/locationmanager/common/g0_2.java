package com.dorbefen.locationmanager.common;

import android.content.Context;
import android.content.Intent;

/** PENDING: nothing in the tree tells yet what this does. */
public class g0_2 {
    public static final class b_2 {
        public static void a(g0_2 target, Context context, Intent intent) { throw new UnsupportedOperationException("PENDING"); }
    }
}
