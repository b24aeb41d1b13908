package app.location.tasks;

import android.view.View;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import com.dorbefen.locationmanager.workers.SingleLocationJob;

import io.flutter.util.ViewUtils;

/**
 * target is cast according to the role in use: to SingleLocationJob in attachCompleter and to a Class
 * array in run. A mismatch throws ClassCastException.
 */
public final class SingleJobCompleter implements Resolver, ViewUtils.ViewVisitor {
    public final Object target;

    public SingleJobCompleter(Object target) {
        this.target = target;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return ((SingleLocationJob) this.target).attachCompleter(completer);
    }

    @Override
    public boolean run(View view) {
        return ViewUtils.isInstanceOfAny((Class[]) this.target, view);
    }
}
