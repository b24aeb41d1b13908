// Stand-in for Sentry's ISentryExecutorService: the SDK's background executor.
package io.sentry;

public interface ISentryExecutorService {
    /** Stops the executor, waiting at most timeoutMillis for running tasks. */
    void close(long timeoutMillis);
}
