// Stand-in for the fragment library's TransitionEffect: whether its transition is a pop.
package androidx.fragment.app;

public class TransitionEffect {
    /** True when the transition pops the back stack. */
    public boolean isPop;

    public TransitionEffect(boolean isPop) {
        this.isPop = isPop;
    }
}
