package app.location.tasks;

import android.location.Location;

import androidx.work.Data;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

/**
 * Both outcomes report to the job with the same request id, callback, client and start time. Only
 * the argument order differs between the two calls.
 */
public final class LocationTaskListener implements OnSuccessListener, OnFailureListener {
    public final FusedLocationProviderClient client;
    public final Data callback;
    public final SingleLocationJob job;
    public final long startMillis;
    public final int requestId;

    public LocationTaskListener(SingleLocationJob job, int requestId, Data callback, FusedLocationProviderClient client, long startMillis) {
        this.job = job;
        this.requestId = requestId;
        this.callback = callback;
        this.client = client;
        this.startMillis = startMillis;
    }

    /**
     * Sets the same fields as the other constructor. The two are told apart only by the order of
     * their parameter types.
     */
    public LocationTaskListener(SingleLocationJob job, FusedLocationProviderClient client, int requestId, long startMillis, Data callback) {
        this.job = job;
        this.client = client;
        this.requestId = requestId;
        this.startMillis = startMillis;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception exception) {
        job.handleCurrentLocationFailure(client, requestId, startMillis, callback, exception);
    }

    @Override
    public void onSuccess(Object location) {
        // The success result is cast to Location, so any other result type throws
        // ClassCastException.
        job.handleLocation(requestId, callback, client, startMillis, (Location) location);
    }
}
