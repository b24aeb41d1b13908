package app.dispatch;

import com.dorbefen.locationmanager.service.AbstractService;

/**
 * Passes the stored index to the service. Kind 0 calls handleStart, and every other kind calls
 * endStart.
 */
public final class ServiceIndexRunnable implements Runnable {
    public final int kind;
    public final int index;
    public final AbstractService service;

    public ServiceIndexRunnable(AbstractService service, int index, int kind) {
        this.kind = kind;
        this.service = service;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.service.handleStart(this.index);
                return;
            default:
                this.service.endStart(this.index);
                return;
        }
    }
}
