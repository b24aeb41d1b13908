// Stand-in for the work runtime's Processor: the running work, by work spec id, and who hears of its end.
package execution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import extras.StartExtras;
import ids.WorkIds;

public final class Processor {
    public final Object lock = new Object();
    public final ArrayList<ExecutionListener> listeners = new ArrayList<>();
    private final Map<String, WorkerWrapper> workers = new HashMap<>();

    public WorkerWrapper findWorker(String workSpecId) {
        synchronized (lock) {
            return workers.get(workSpecId);
        }
    }

    public WorkerWrapper removeWorker(String workSpecId) {
        synchronized (lock) {
            return workers.remove(workSpecId);
        }
    }

    /** Registers a worker for the token's spec; false if that spec is running already. */
    public boolean startWork(StartToken token, StartExtras extras) {
        synchronized (lock) {
            String id = WorkIds.idOf(token.workSpec).workSpecId;
            if (workers.containsKey(id)) {
                return false;
            }
            workers.put(id, new WorkerWrapper(token.workSpec, extras));
            return true;
        }
    }
}
