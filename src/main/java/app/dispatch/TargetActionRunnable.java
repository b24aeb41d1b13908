/*
 * Runs one no-argument action on a stored target, with kind choosing both the method called and
 * the type that target is cast to.
 */
package app.dispatch;

import com.google.android.material.button.MaterialButton;
import com.dorbefen.locationmanager.service.GeofencingService;
import com.dorbefen.locationmanager.service.ServiceStep;
import com.dorbefen.locationmanager.workers.LocationRequestJob;

public final class TargetActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TargetActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Nothing checks target against kind at construction, so a target of the wrong type throws
        // ClassCastException only when run() casts it. Every kind outside 0 to 2 treats the target
        // as a MaterialButton.
        switch (this.kind) {
            case 0:
                ((GeofencingService) this.target).processPendingEvents();
                return;
            case 1:
                ((ServiceStep) this.target).runStep();
                return;
            case 2:
                ((LocationRequestJob) this.target).requestCurrentLocation();
                return;
            default:
                MaterialButton.refreshState((MaterialButton) this.target);
                return;
        }
    }
}
