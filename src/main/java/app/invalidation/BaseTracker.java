/*
 * Abstract base that combines the Flow and TrackerHolder contracts and adds no members.
 */
package app.invalidation;

import storage.Flow;

public abstract class BaseTracker implements Flow, TrackerHolder {
}
