// Stand-in for Sentry's SentryStackTraceFactory's frame filters.
package io.sentry;

import io.sentry.protocol.SentryStackFrame;

public final class SentryStackTraceFactory {
    private SentryStackTraceFactory() {
    }

    /** The frame is the app's own. */
    public static boolean isInApp(SentryStackFrame frame) {
        return Boolean.TRUE.equals(frame.inApp);
    }

    /** The frame is not the app's own. */
    public static boolean isNotInApp(SentryStackFrame frame) {
        return !isInApp(frame);
    }
}
