// Stand-in for Sentry's LazyEvaluator: only its evaluator interface.
package io.sentry.util;

public final class LazyEvaluator {
    private LazyEvaluator() {
    }

    public interface Evaluator {
        Object evaluate();
    }
}
