// Stand-in for the transport library's event store: keeps events per context, runs tasks under its lock.
package store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dispatch.ScheduledTask;
import transport.TransportContext;
import transport.TransportEvent;

public final class EventStore {
    public final Map<TransportContext, List<TransportEvent>> events = new LinkedHashMap<>();

    /** Runs the task while no other task of this store runs. */
    public synchronized void runCriticalSection(ScheduledTask task) {
        task.run();
    }

    public synchronized void persist(TransportContext context, TransportEvent event) {
        events.computeIfAbsent(context, c -> new ArrayList<>()).add(event);
    }
}
