// Stand-in for Sentry's IScope: the scope's transaction and propagation context.
package io.sentry;

public interface IScope {
    ITransaction getTransaction();

    void setTransaction(ITransaction transaction);

    PropagationContext getPropagationContext();

    void setPropagationContext(PropagationContext context);

    /** Hands the current transaction (null if none) to the callback. */
    void withTransaction(Scope.IWithTransaction callback);

    void clear();
}
