// Stand-in for the fragment library's FragmentTransitionImpl; its callers only hold it.
package androidx.fragment.app;

public class FragmentTransitionImpl {
}
