// Stand-in for the fragment library's back-stack record (renamed): whether it is being popped.
package androidx.fragment.app;

public class p {
    /** True while the record is popped. */
    public boolean o;

    public p(boolean popping) {
        this.o = popping;
    }
}
