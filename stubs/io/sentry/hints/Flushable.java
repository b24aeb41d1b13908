// Stand-in for Sentry's Flushable hint.
package io.sentry.hints;

public interface Flushable {
    /** Waits until flushed; false on timeout. */
    boolean waitFlush();
}
