// Stand-in for androidx FragmentManager: holds the fragments added to its activity by transactions.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) return fragment;
        }
        return null;
    }

    /** Executes {@code transaction} at once (state loss is of no concern here). */
    public void execSingleAction(BackStackRecord transaction, boolean allowStateLoss) {
        for (BackStackRecord.Op op : transaction.ops) {
            // Only add ops run here, unlike androidx, which executes every op kind.
            if (op.cmd != BackStackRecord.OP_ADD) throw new IllegalArgumentException("Unsupported fragment op " + op.cmd);
            op.fragment.manager = this;
            op.fragment.tag = op.tag;
            op.fragment.containerId = op.containerId;
            added.add(op.fragment);
        }
        transaction.ops.clear();
    }
}
