package app.background;

import com.dorbefen.locationmanager.util.BackgroundTaskManager;

/**
 * Invokes one of five manager methods chosen by kind. Any value other than 0 to 3 runs cancel().
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final int kind;
    public final BackgroundTaskManager.Task manager;

    public BackgroundTaskRunnable(BackgroundTaskManager.Task manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.manager.start();
                return;
            case 1:
                this.manager.runBody();
                return;
            case 2:
                this.manager.finish();
                return;
            case 3:
                this.manager.expire();
                return;
            default:
                this.manager.cancel();
                return;
        }
    }
}
