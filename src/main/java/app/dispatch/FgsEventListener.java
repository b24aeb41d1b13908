package app.dispatch;

import com.dorbefen.locationmanager.service.FgsLaunchGate;
import com.dorbefen.locationmanager.util.TSEventBus;

/**
 * Forwards each event-bus object to FgsLaunchGate. Kind 0 goes to handleFgsLaunched, and any other kind goes
 * to handleFgsLaunchFailed.
 */
public final class FgsEventListener implements TSEventBus.Listener {
    public final int kind;

    public FgsEventListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onEvent(Object event) {
        switch (this.kind) {
            case 0:
                FgsLaunchGate.handleFgsLaunched(event);
                return;
            default:
                FgsLaunchGate.handleFgsLaunchFailed(event);
                return;
        }
    }
}
