// Stand-in for Sentry's SpanContext (a type here).
package io.sentry;

public class SpanContext {
}
