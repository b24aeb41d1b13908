/*
 * Carries the name of a service that reached the foreground. fromObject accepts either the event
 * itself or a bare name string from the bus, so subscribers can handle both forms the same way.
 */
package com.dorbefen.locationmanager.common;

/** A service's report that it reached the foreground, emitted on TSEventBus. */
public class FgsLaunchEvent {
    /** Simple class name of the service, e.g. "TrackingService". */
    public final String serviceName;

    public FgsLaunchEvent(String serviceName) {
        this.serviceName = serviceName;
    }

    /** The event itself, or one built from a bare service name; null for anything else. */
    public static FgsLaunchEvent fromObject(Object object) {
        if (object instanceof FgsLaunchEvent) return (FgsLaunchEvent) object;
        if (object instanceof String) return new FgsLaunchEvent((String) object);
        // Any other payload, null included, gives null, so callers must check the result.
        return null;
    }
}
