// Stand-in for the work runtime's id helper: the id of a work spec, one per spec for its lifetime.
package ids;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import model.WorkSpec;

public final class WorkIds {
    // WorkSpec carries no id of its own, so one is given to each spec on first request.
    private static final Map<WorkSpec, Key> IDS = new WeakHashMap<>();

    private WorkIds() {
    }

    /** The id of a work spec. */
    public static final class Key {
        public final String workSpecId;

        public Key(String workSpecId) {
            this.workSpecId = workSpecId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).workSpecId.equals(workSpecId);
        }

        @Override
        public int hashCode() {
            return workSpecId.hashCode();
        }

        @Override
        public String toString() {
            return workSpecId;
        }
    }

    public static synchronized Key idOf(WorkSpec spec) {
        return IDS.computeIfAbsent(spec, s -> new Key(UUID.randomUUID().toString()));
    }
}
