// Stand-in for Sentry's Retryable hint.
package io.sentry.hints;

public interface Retryable {
    boolean isRetry();

    void setRetry(boolean retry);
}
