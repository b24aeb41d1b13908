// Stand-in for the transport scheduler's store task: kind 6 persists the event, then queues its upload.
package dispatch;

import scheduling.EventScheduler;
import transport.TransportContext;
import transport.TransportEvent;

public final class ScheduledTask implements Runnable {
    public final EventScheduler scheduler;
    public final TransportContext context;
    public final TransportEvent event;
    public final int kind;

    public ScheduledTask(EventScheduler scheduler, TransportContext context, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        scheduler.guard.persist(context, event);
        scheduler.scheduleUpload(context);
    }
}
