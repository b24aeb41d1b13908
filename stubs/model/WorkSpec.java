// Stand-in for the work runtime's WorkSpec: what a request asks of the runtime (worker, input, timing).
package model;

import java.util.Collections;

import workdata.JobData;

/** Fields are public; PeriodicRequestBuilder and the workers set them in place. */
public final class WorkSpec {
    public static final String TAG = "WorkSpec";

    public final Class<?> workerClass;
    public JobData input = new JobData(Collections.emptyMap());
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
