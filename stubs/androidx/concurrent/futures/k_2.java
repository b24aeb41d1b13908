// Stand-in for CallbackToFutureAdapter.Completer: resolves its future once (set, cancelled or failed).
package androidx.concurrent.futures;

public final class k_2<T> {
    final n_2<T> future;

    public k_2(n_2<T> future) {
        this.future = future;
    }

    /** Sets the value; false if the future was already resolved. */
    public boolean a(T value) { return future.b.complete(value); }

    /** Cancels the future; false if it was already resolved. */
    public boolean b() { return future.b.cancel(false); }

    /** Fails the future with {@code error}; false if it was already resolved. */
    public boolean c(Throwable error) { return future.b.completeExceptionally(error); }
}
