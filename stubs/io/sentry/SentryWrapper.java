// Stand-in for Sentry's SentryWrapper: runs a callable with a given hub as the current one.
package io.sentry;

import java.util.concurrent.Callable;

public final class SentryWrapper {
    private SentryWrapper() {
    }

    public static Object callWithHub(IHub hub, Callable callable) throws Exception {
        IHub previous = Sentry.hub;
        Sentry.hub = hub;
        try {
            return callable.call();
        } finally {
            Sentry.hub = previous;
        }
    }
}
