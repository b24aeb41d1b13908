// Stand-in for androidx.work.WorkerParameters: the id and input data the work runtime hands a worker.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;
    private final Data inputData;

    /**
     * The library's constructor takes many more arguments.
     */
    public WorkerParameters(UUID id, Data inputData) {
        this.id = id;
        this.inputData = inputData;
    }

    public UUID getId() { return id; }

    public Data getInputData() { return inputData; }
}
