package app.background;

import android.app.Notification;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import com.dorbefen.locationmanager.util.BackgroundTaskWorker;
import com.dorbefen.locationmanager.workers.LocationRequestJob;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

/**
 * Hands the notification and completer to the static provideForegroundInfo of one of three job
 * types. Kinds 0 and 1 pick the first two, and anything else picks SingleLocationJob.
 */
public final class JobResolver implements Resolver {
    public final int kind;
    public final Notification notification;

    public JobResolver(Notification notification, int kind) {
        this.kind = kind;
        this.notification = notification;
    }

    @Override
    public final Object attachCompleter(Completer completer) {
        switch (this.kind) {
            case 0:
                return BackgroundTaskWorker.provideForegroundInfo(this.notification, completer);
            case 1:
                return LocationRequestJob.provideForegroundInfo(this.notification, completer);
            default:
                return SingleLocationJob.provideForegroundInfo(this.notification, completer);
        }
    }
}
