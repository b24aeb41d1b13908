/*
 * Wraps one call on a BackgroundTaskManager.Task as a Runnable, so that a task step can be handed
 * to anything that runs Runnables.
 */
package app.background;

import com.dorbefen.locationmanager.util.BackgroundTaskManager;

/**
 * Invokes one of five task methods chosen by kind. Any value other than 0 to 3 runs cancel().
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final int kind;
    public final BackgroundTaskManager.Task task;

    public BackgroundTaskRunnable(BackgroundTaskManager.Task task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        // Both fields are final, so running the same instance again repeats the same call on the
        // same task.
        switch (this.kind) {
            case 0:
                this.task.start();
                return;
            case 1:
                this.task.runBody();
                return;
            case 2:
                this.task.finish();
                return;
            case 3:
                this.task.expire();
                return;
            default:
                this.task.cancel();
                return;
        }
    }
}
