// Stand-in for the fragment library's animation effect (renamed): its controller marks it complete.
package androidx.fragment.app;

public class e_2 {
    /** The effect's animation info. */
    public final Info c;
    public volatile boolean completed;

    public e_2(Info c) {
        this.c = c;
    }

    public static final class Info {
        /** The controller running the effect. */
        public final Controller a;

        public Info(Controller a) {
            this.a = a;
        }
    }

    public static class Controller {
        /** Marks the effect complete. */
        public void c(e_2 effect) {
            effect.completed = true;
        }
    }
}
