package com.dorbefen.locationmanager.lifecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tracks whether the app has an activity in the foreground. */
public class LifecycleManager {
    private static volatile LifecycleManager instance;

    public static LifecycleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                if (instance == null) instance = new LifecycleManager();
            }
        }
        return instance;
    }

    public boolean isStarted() { throw new UnsupportedOperationException("PENDING"); }
    public boolean isBackground() { throw new UnsupportedOperationException("PENDING"); }
    public boolean isHeadless() { throw new UnsupportedOperationException("PENDING"); }

    /** DispatchRunnable kind 22. */
    public static void a(View view, ViewTreeObserver observer, ViewTreeObserver.OnWindowFocusChangeListener listener) { throw new UnsupportedOperationException("PENDING"); }
}
