// Stand-in for the work runtime's ExecutionListener: told when a work spec's run ends.
package execution;

import ids.WorkIds;

public interface ExecutionListener {
    void onExecuted(WorkIds.Key id, boolean needsReschedule);
}
