// Stand-in for the fragment library's FragmentTransition: holds the platform transition implementation.
package androidx.fragment.app;

public final class FragmentTransition {
    public static final FragmentTransitionImpl PLATFORM_IMPL = new FragmentTransitionImpl();

    private FragmentTransition() {
    }
}
