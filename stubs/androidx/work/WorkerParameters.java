// Stand-in for androidx.work.WorkerParameters: the id and input data the work runtime hands a worker.
package androidx.work;

import java.util.UUID;

import workdata.JobData;

public final class WorkerParameters {
    private final UUID id;
    private final JobData inputData;

    public WorkerParameters(UUID id, JobData inputData) {
        this.id = id;
        this.inputData = inputData;
    }

    public UUID getId() { return id; }

    public JobData getInputData() { return inputData; }
}
