// Stand-in for the work runtime's Result.Success.
package O0;

public final class u_2 extends v_2 {
    @Override
    public String toString() { return "Success"; }
}
