// Stand-in for Sentry's Resettable hint.
package io.sentry.hints;

public interface Resettable {
    void reset();
}
