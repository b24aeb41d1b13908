// Stand-in for the transport library's default scheduler: stores events per backend and queues their upload.
package scheduling;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import store.EventStore;
import transport.TransportContext;
import upload.UploadBackend;

public final class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("EventScheduler");

    /** Upload backends by name; an event for an unregistered name is not stored. */
    public final Map<String, UploadBackend> backendRegistry = new HashMap<>();
    /** The store whose critical section persists events. */
    public final EventStore guard;
    /** Contexts with stored events waiting for an upload. */
    public final Set<TransportContext> pendingUploads = new LinkedHashSet<>();

    public EventScheduler(EventStore guard) {
        this.guard = guard;
    }

    /** Queues an upload for the context's backend. */
    public synchronized void scheduleUpload(TransportContext context) {
        pendingUploads.add(context);
    }
}
