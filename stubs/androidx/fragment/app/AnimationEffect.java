// Stand-in for the fragment library's AnimationEffect: its operation marks it complete.
package androidx.fragment.app;

public class AnimationEffect {
    /** The effect's animation info. */
    public final AnimationInfo animationInfo;
    public volatile boolean completed;

    public AnimationEffect(AnimationInfo animationInfo) {
        this.animationInfo = animationInfo;
    }

    public static final class AnimationInfo {
        /** The operation running the effect. */
        public final Operation operation;

        public AnimationInfo(Operation operation) {
            this.operation = operation;
        }
    }
}
