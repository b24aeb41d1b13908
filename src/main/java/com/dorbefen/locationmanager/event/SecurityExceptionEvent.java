/*
 * Pairs the caught SecurityException with the int code of the action that failed, as one immutable
 * value.
 */
package com.dorbefen.locationmanager.event;

/** Posted on the EventBus when an action failed for lack of a permission. */
public class SecurityExceptionEvent {
    public final SecurityException exception;
    public final int action;

    public SecurityExceptionEvent(SecurityException exception, int action) {
        this.exception = exception;
        this.action = action;
    }
}
