// Stand-in for the fragment library's SpecialEffectsController.Operation: the fragment it applies to.
package androidx.fragment.app;

public class Operation {
    /** The fragment. */
    public final Fragment fragment;

    public Operation(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Marks {@code effect} complete. */
    public void completeEffect(AnimationEffect effect) {
        effect.completed = true;
    }
}
