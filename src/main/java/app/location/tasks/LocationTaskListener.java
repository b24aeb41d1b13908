/*
 * Routes a location task's success and failure callbacks back to a SingleLocationJob, and carries
 * along the request context that the job needs to continue.
 */
package app.location.tasks;

import android.location.Location;

import androidx.work.Data;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorbefen.locationmanager.workers.SingleLocationJob;

/**
 * Both outcomes report to the job with the same action, input data, client and fallback age. Only
 * the argument order differs between the two calls.
 */
public final class LocationTaskListener implements OnSuccessListener, OnFailureListener {
    public final FusedLocationProviderClient client;
    public final Data inputData;
    public final SingleLocationJob job;
    public final long fallbackMaxAgeMs;
    public final int action;

    /**
     * Both constructors fill the same five fields and differ only in parameter order. The compiler
     * picks one at each call site by the argument types, since the int action and the long age sit
     * in different positions.
     */
    public LocationTaskListener(SingleLocationJob job, int action, Data inputData, FusedLocationProviderClient client, long fallbackMaxAgeMs) {
        this.job = job;
        this.action = action;
        this.inputData = inputData;
        this.client = client;
        this.fallbackMaxAgeMs = fallbackMaxAgeMs;
    }

    public LocationTaskListener(SingleLocationJob job, FusedLocationProviderClient client, int action, long fallbackMaxAgeMs, Data inputData) {
        this.job = job;
        this.client = client;
        this.action = action;
        this.fallbackMaxAgeMs = fallbackMaxAgeMs;
        this.inputData = inputData;
    }

    @Override
    public void onFailure(Exception exception) {
        job.handleCurrentLocationFailure(client, action, fallbackMaxAgeMs, inputData, exception);
    }

    @Override
    public void onSuccess(Object location) {
        // The task result arrives as an Object and is cast to Location. A null result passes the
        // cast and reaches handleLocation as null, while any other type throws ClassCastException.
        job.handleLocation(action, inputData, client, fallbackMaxAgeMs, (Location) location);
    }
}
