// Stand-in for the fragment library's transition helper (renamed): the platform transition implementation.
package androidx.fragment.app;

public final class u0_2 {
    public static final z0_2 a = new z0_2();

    private u0_2() {
    }
}
