// Stand-in for Sentry's NoOpSentryExecutorService: an executor that runs nothing, so its tasks yield nothing.
package io.sentry;

public final class NoOpSentryExecutorService implements ISentryExecutorService {
    @Override
    public void close(long timeoutMillis) {
    }

    /** What each of its tasks yields. */
    public static Object noResult() {
        return null;
    }
}
