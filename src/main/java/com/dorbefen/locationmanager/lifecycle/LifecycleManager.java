/*
 * Tracks whether any activity is visible and whether any activity was ever created, by registering
 * itself once as the application's activity lifecycle callback. getInstance creates the single
 * instance and registers it. The callbacks then update the shared volatile flags and counter that
 * isStarted, isBackground and isHeadless read from any thread.
 */
package com.dorbefen.locationmanager.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Follows the process's activities: whether any has been created (not headless), and whether one
 * is in the foreground (started).
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static volatile LifecycleManager instance;

    private volatile boolean started;
    private volatile boolean headless = true;
    private volatile int startedActivities;

    public static LifecycleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LifecycleManager.class) {
                if (instance == null) {
                    instance = new LifecycleManager();
                    Context app = context.getApplicationContext();
                    // Registration needs an Application. When the application context is not one,
                    // the instance is still returned but never receives callbacks, and isStarted
                    // stays false.
                    if (app instanceof Application) {
                        ((Application) app).registerActivityLifecycleCallbacks(instance);
                        instance.started = true;
                    }
                }
            }
        }
        return instance;
    }

    /** Whether the lifecycle is being followed. */
    public boolean isStarted() { return started; }
    /** No activity is in the foreground. */
    public boolean isBackground() { return startedActivities == 0; }
    /** No activity has been created in this process. */
    public boolean isHeadless() { return headless; }

    /** Removes a window-focus listener once it has served (DispatchRunnable kind 22). */
    public static void removeWindowFocusListener(View view, ViewTreeObserver observer, ViewTreeObserver.OnWindowFocusChangeListener listener) {
        // Calling a ViewTreeObserver once it is no longer alive throws, so when the stored
        // observer has died the view's current observer is used instead.
        ViewTreeObserver live = observer.isAlive() ? observer : view.getViewTreeObserver();
        live.removeOnWindowFocusChangeListener(listener);
    }

    @Override public void onActivityCreated(Activity activity, Bundle state) { headless = false; }
    /**
     * This is a count rather than a flag, so when switching from activity A to B (B starts before
     * A stops) the count goes 1, 2, 1 and never shows zero.
     */
    @Override public void onActivityStarted(Activity activity) { startedActivities++; }
    @Override public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop without a counted start cannot push the count negative. A
        // negative count would leave isBackground false for good.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
