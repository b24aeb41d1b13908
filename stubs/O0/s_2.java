// Stand-in for the work runtime's Result.Failure.
package O0;

public final class s_2 extends v_2 {
    @Override
    public String toString() { return "Failure"; }
}
