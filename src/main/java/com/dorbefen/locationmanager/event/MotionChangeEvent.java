/*
 * Immutable holder of one LocationEvent; it has no JSON form of its own.
 */
package com.dorbefen.locationmanager.event;

/** Posted on the EventBus with each motionchange location. */
public class MotionChangeEvent {
    public final LocationEvent location;

    public MotionChangeEvent(LocationEvent location) {
        this.location = location;
    }
}
