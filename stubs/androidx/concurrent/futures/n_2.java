// Stand-in for CallbackToFutureAdapter's future: the future a completer (k_2) resolves.
package androidx.concurrent.futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class n_2<T> implements Q1.a_2<T> {
    /** The backing future; get() blocks until the completer resolves it. */
    public final CompletableFuture<T> b = new CompletableFuture<>();
    /** Debug label returned by the resolver. */
    public Object tag;

    @Override
    public void addListener(Runnable listener, Executor executor) {
        b.whenComplete((value, error) -> executor.execute(listener));
    }

    @Override public boolean cancel(boolean mayInterrupt) { return b.cancel(mayInterrupt); }
    @Override public boolean isCancelled() { return b.isCancelled(); }
    @Override public boolean isDone() { return b.isDone(); }
    @Override public T get() throws InterruptedException, ExecutionException { return b.get(); }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return b.get(timeout, unit);
    }

    @Override
    public String toString() {
        return "Future[" + tag + (b.isDone() ? ", done]" : "]");
    }
}
