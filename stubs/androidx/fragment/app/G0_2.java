// Stand-in for the fragment library's transition operation (renamed): the fragment it applies to.
package androidx.fragment.app;

import android.app.SharedElementCallback;

public class G0_2 {
    /** The fragment. */
    public final Host c;

    public G0_2(Host c) {
        this.c = c;
    }

    /** The fragment side: its shared-element callback for entering. */
    public static class Host {
        public SharedElementCallback enterTransitionCallback;

        public SharedElementCallback getEnterTransitionCallback() {
            return enterTransitionCallback;
        }
    }
}
