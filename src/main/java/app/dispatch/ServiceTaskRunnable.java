package app.dispatch;

import com.dorbefen.locationmanager.service.AbstractService;

/**
 * Runs one of five service methods chosen by kind when executed. Any kind other than 0 to 3 falls
 * through to releaseStarts().
 */
public final class ServiceTaskRunnable implements Runnable {
    public final int kind;
    public final AbstractService service;

    public ServiceTaskRunnable(AbstractService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.service.reportLaunched();
                return;
            case 1:
                this.service.goForeground();
                return;
            case 2:
                this.service.leaveForeground();
                return;
            case 3:
                this.service.reportLaunchFailed();
                return;
            default:
                this.service.releaseStarts();
                return;
        }
    }
}
