// Stand-in for the work runtime's WorkSpec: what a request asks of the runtime (worker, input, timing).
package model;

import androidx.work.Data;

import java.util.Collections;

/** Fields are public; PeriodicRequestBuilder and the workers set them in place. */
public final class WorkSpec {
    public static final String TAG = "WorkSpec";

    public final Class<?> workerClass;
    public Data input = new Data(Collections.emptyMap());
    public boolean expedited;
    /** Policy when the expedited quota is used up (1 = run as non-expedited work). */
    public int outOfQuotaPolicy;
    /** Periodic requests only, in milliseconds. */
    public long intervalDuration;
    public long flexDuration;

    public WorkSpec(Class<?> workerClass) {
        this.workerClass = workerClass;
    }
}
