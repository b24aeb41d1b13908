// Stand-in for the work runtime's WorkerWrapper: one running work spec.
package execution;

import extras.StartExtras;
import model.WorkSpec;

public final class WorkerWrapper {
    public final WorkSpec workSpec;
    public final StartExtras extras;
    /** Set when the work is cancelled. */
    public volatile boolean cancelled;

    public WorkerWrapper(WorkSpec workSpec, StartExtras extras) {
        this.workSpec = workSpec;
        this.extras = extras;
    }
}
