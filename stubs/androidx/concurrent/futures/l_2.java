// Stand-in for CallbackToFutureAdapter.Resolver: attaches a completer to a callback, returns a debug tag.
package androidx.concurrent.futures;

public interface l_2<T> {
    Object a(k_2<T> completer);
}
