// Stand-in for Sentry's Hub's lambda bodies: closing its executor and editing a scope.
package io.sentry;

public class Hub {
    public final SentryOptions options;

    public Hub(SentryOptions options) {
        this.options = options;
    }

    /** Closes the executor within the options' shutdown timeout. */
    public static void closeExecutor(Hub hub, ISentryExecutorService executorService) {
        executorService.close(hub.options.shutdownTimeoutMillis);
    }

    /** Makes the transaction the scope's current one. */
    public static void setTransaction(ITransaction transaction, IScope scope) {
        scope.setTransaction(transaction);
    }

    public static void setPropagationContext(IScope scope, PropagationContext context) {
        scope.setPropagationContext(context);
    }

    public static void clearScope(IScope scope) {
        scope.clear();
    }
}
