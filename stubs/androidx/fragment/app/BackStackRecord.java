// Stand-in for androidx BackStackRecord (a fragment transaction): ops run by its FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public final class BackStackRecord {
    static final int OP_ADD = 1;

    /** The manager that executes this transaction. */
    public final FragmentManager mManager;
    /** Whether the transaction is added to the back stack. */
    public boolean mAddToBackStack;
    final List<Op> ops = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        mManager = manager;
    }

    /** Records op {@code cmd} (1 = add) of {@code fragment} in {@code containerId} under {@code tag}. */
    public void doAddOp(int containerId, Fragment fragment, String tag, int cmd) {
        // Only records the op; androidx doAddOp also sets the fragment's tag and container and
        // throws on a tag change.
        ops.add(new Op(cmd, fragment, tag, containerId));
    }

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final String tag;
        final int containerId;

        Op(int cmd, Fragment fragment, String tag, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.tag = tag;
            this.containerId = containerId;
        }
    }
}
