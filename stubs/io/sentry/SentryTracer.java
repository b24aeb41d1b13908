// Stand-in for Sentry's SentryTracer: a transaction that keeps its finished spans.
package io.sentry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SentryTracer implements ITransaction {
    public final List<Span> finishedSpans = new ArrayList<>();

    /** Clears the scope's transaction if it is this tracer. */
    public static void clearIfCurrent(SentryTracer tracer, IScope scope, ITransaction current) {
        if (current == tracer) {
            scope.setTransaction(null);
        }
    }

    /** Takes this tracer off the scope (see clearIfCurrent). */
    public static void removeFromScope(SentryTracer tracer, IScope scope) {
        scope.withTransaction(new MultiCallback(0, tracer, scope));
    }

    /** Reads the scope's transaction and propagation context into the references. */
    public static void readScopeInto(AtomicReference transaction, AtomicReference context, IScope scope) {
        transaction.set(scope.getTransaction());
        context.set(scope.getPropagationContext());
    }

    public static void addFinishedSpan(SentryTracer tracer, Span span) {
        synchronized (tracer.finishedSpans) {
            tracer.finishedSpans.add(span);
        }
    }

    /** Records the span, keeps it in the reference and tells the callback. */
    public static void onSpanFinished(SentryTracer tracer, SpanFinishedCallback callback, AtomicReference last, Span span) {
        addFinishedSpan(tracer, span);
        last.set(span);
        callback.execute(span);
    }
}
