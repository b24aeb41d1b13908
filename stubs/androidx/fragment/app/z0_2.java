// Stand-in for the fragment library's transition implementation (renamed); its callers only hold it.
package androidx.fragment.app;

public class z0_2 {
}
