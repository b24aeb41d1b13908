// Stand-in for Sentry's HintUtils: only its consumer interface.
package io.sentry.util;

public final class HintUtils {
    private HintUtils() {
    }

    public interface SentryConsumer {
        void accept(Object hint);
    }
}
