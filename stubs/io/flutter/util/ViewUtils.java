// Stand-in for Flutter's ViewUtils: view visiting and class checks.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public interface ViewVisitor {
        boolean run(View view);
    }

    /** True if the view is an instance of any of the classes. */
    public static boolean isInstanceOfAny(Class[] classes, View view) {
        for (Class type : classes) {
            if (type.isInstance(view)) {
                return true;
            }
        }
        return false;
    }
}
