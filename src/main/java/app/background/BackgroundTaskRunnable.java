package app.background;

import com.dorbefen.locationmanager.util.BackgroundTaskManager;

/**
 * Invokes one of five manager methods chosen by kind. Any value other than 0 to 3 runs f().
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final int kind;
    public final BackgroundTaskManager.a_2 manager;

    public BackgroundTaskRunnable(BackgroundTaskManager.a_2 manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.manager.h();
                return;
            case 1:
                this.manager.i();
                return;
            case 2:
                this.manager.j();
                return;
            case 3:
                this.manager.g();
                return;
            default:
                this.manager.f();
                return;
        }
    }
}
