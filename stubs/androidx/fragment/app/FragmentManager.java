// Stand-in for androidx FragmentManager: holds the fragments added to its activity by transactions.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity host;
    private final List<J> added = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public J findFragmentByTag(String tag) {
        for (J fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) return fragment;
        }
        return null;
    }

    /** Executes {@code transaction} at once (state loss is of no concern here). */
    public void A(a_2 transaction, boolean allowStateLoss) {
        for (a_2.Op op : transaction.ops) {
            if (op.cmd != a_2.OP_ADD) throw new IllegalArgumentException("Unsupported fragment op " + op.cmd);
            op.fragment.manager = this;
            op.fragment.tag = op.tag;
            op.fragment.containerId = op.containerId;
            added.add(op.fragment);
        }
        transaction.ops.clear();
    }
}
