// Stand-in for Sentry's SpanFinishedCallback: told when a span finishes.
package io.sentry;

public interface SpanFinishedCallback {
    void execute(Span span);
}
