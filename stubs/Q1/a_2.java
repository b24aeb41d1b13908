// Stand-in for ListenableFuture: a Future that runs listeners when it completes.
package Q1;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface a_2<V> extends Future<V> {
    /** Runs {@code listener} on {@code executor} once the future is done (at once if it already is). */
    void addListener(Runnable listener, Executor executor);
}
