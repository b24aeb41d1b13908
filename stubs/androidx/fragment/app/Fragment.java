// Stand-in for androidx Fragment: a headless fragment that can ask its activity for permissions and holds its
// shared-element callback for entering.
package androidx.fragment.app;

import android.app.SharedElementCallback;

public class Fragment {
    FragmentManager manager;
    String tag;
    int containerId;
    private boolean retainInstance;
    SharedElementCallback enterTransitionCallback;

    /** The shared-element callback for entering; null when none is set. */
    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }

    public void setRetainInstance(boolean retain) {
        retainInstance = retain;
    }

    /** Asks the host activity; the result comes back to {@link #onRequestPermissionsResult}. */
    public final void requestPermissions(String[] permissions, int requestCode) {
        if (manager == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        manager.host.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
