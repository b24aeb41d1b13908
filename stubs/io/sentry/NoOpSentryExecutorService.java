// Stand-in for Sentry's NoOpSentryExecutorService: an executor that runs nothing, so its tasks yield nothing.
package io.sentry;

public final class NoOpSentryExecutorService implements ISentryExecutorService {
    @Override
    public void close(long timeoutMillis) {
    }

    public static Object a() {
        return null;
    }

    public static Object b() {
        return null;
    }

    public static Object c() {
        return null;
    }
}
