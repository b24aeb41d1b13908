// Stand-in for Sentry's Scope: holds the current transaction and propagation context.
package io.sentry;

public class Scope implements IScope {
    private ITransaction transaction;
    private PropagationContext propagationContext;

    public interface IWithTransaction {
        void accept(ITransaction transaction);
    }

    public interface IWithSession {
        void accept(Session session);
    }

    @Override
    public synchronized ITransaction getTransaction() {
        return transaction;
    }

    @Override
    public synchronized void setTransaction(ITransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public synchronized PropagationContext getPropagationContext() {
        return propagationContext;
    }

    @Override
    public synchronized void setPropagationContext(PropagationContext context) {
        this.propagationContext = context;
    }

    @Override
    public void withTransaction(IWithTransaction callback) {
        // Not synchronized, so the transaction can change between the read and the callback;
        // Sentry's Scope holds its transaction lock while calling back.
        callback.accept(getTransaction());
    }

    @Override
    public synchronized void clear() {
        transaction = null;
        propagationContext = null;
    }
}
