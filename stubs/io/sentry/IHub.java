// Stand-in for Sentry's IHub: the SDK's entry point; here only flushing.
package io.sentry;

public interface IHub {
    /** Sends what is queued, waiting at most timeoutMillis. */
    void flush(long timeoutMillis);
}
