// Stand-in for the emoji library's callback wrapper: forwards the outcome, then shuts the loading pool down.
package emoji;

import java.util.concurrent.ThreadPoolExecutor;

import model.LoaderCallback;

public final class ForwardingLoadCallback implements LoaderCallback {
    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public ForwardingLoadCallback(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(Object metadata) {
        try {
            callback.onLoaded(metadata);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
