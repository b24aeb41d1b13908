// Stand-in for the work runtime's cancel helper: stops one running work spec.
package cancellation;

import execution.WorkController;
import execution.WorkerWrapper;

public final class WorkCanceller {
    private WorkCanceller() {
    }

    /** Takes the work off the controller's processor and marks it cancelled. */
    public static void cancelById(WorkController controller, String workSpecId) {
        WorkerWrapper worker = controller.processor.removeWorker(workSpecId);
        if (worker != null) {
            worker.cancelled = true;
        }
    }
}
