package app.location.tasks;

import androidx.concurrent.futures.k_2;
import androidx.concurrent.futures.l_2;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorbefen.locationmanager.workers.LocationRequestJob;

/**
 * A single object serves as both completer resolver and failure listener. Each role delegates to
 * the job's matching a overload.
 */
public final class LocationJobFailureListener implements OnFailureListener, l_2 {
    public final LocationRequestJob job;

    public LocationJobFailureListener(LocationRequestJob job) {
        this.job = job;
    }

    @Override
    public Object a(k_2 completer) {
        return job.attachCompleter(completer);
    }

    @Override
    public void onFailure(Exception exception) {
        job.onLocationFailure(exception);
    }
}
