// Stand-in for Sentry's Span (a type here).
package io.sentry;

public class Span {
    /** A new span. */
    public static Span create() {
        return new Span();
    }
}
