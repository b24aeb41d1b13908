/*
 * Contract for any object that can hand out its tracker as a Flow.
 */
package app.invalidation;

import storage.Flow;

public interface TrackerHolder {
    Flow getTracker();
}
