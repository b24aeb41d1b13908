package app.location.tasks;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorbefen.locationmanager.workers.LocationRequestJob;

/**
 * A single object serves as both completer resolver and failure listener. Each role delegates to
 * the job's matching method.
 */
public final class LocationJobFailureListener implements OnFailureListener, Resolver {
    public final LocationRequestJob job;

    public LocationJobFailureListener(LocationRequestJob job) {
        this.job = job;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return job.attachCompleter(completer);
    }

    @Override
    public void onFailure(Exception exception) {
        job.onLocationFailure(exception);
    }
}
