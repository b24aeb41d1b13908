/*
 * Keeps a two-way mapping between three Priority constants and the integers 0, 1 and 2, with
 * lookups that throw instead of returning null.
 */
package app.priority;

import android.util.SparseArray;

import transport.Priority;

import java.util.HashMap;

public abstract class PriorityMapping {
    public static final HashMap<Priority, Integer> VALUE_BY_PRIORITY;
    public static final SparseArray<Priority> VALUES;

    static {
        VALUES = new SparseArray<>();

        VALUE_BY_PRIORITY = new HashMap<>();
        VALUE_BY_PRIORITY.put(Priority.DEFAULT, 0);

        VALUE_BY_PRIORITY.put(Priority.VERY_LOW, 1);

        VALUE_BY_PRIORITY.put(Priority.HIGHEST, 2);

        // Reverse lookup from value to priority
        for (Priority priority : VALUE_BY_PRIORITY.keySet()) {
            // HashMap key order is unspecified, so the values may arrive out of order.
            // SparseArray.append still places them correctly, because it falls back to a sorted
            // insert when a key is not the largest so far.
            VALUES.append(VALUE_BY_PRIORITY.get(priority), priority);
        }
    }

    public static int getPriorityValue(Priority priority) {
        Integer value = VALUE_BY_PRIORITY.get(priority);
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return value;
    }

    public static Priority getPriority(int value) {
        Priority priority = VALUES.get(value);
        // Values outside 0 to 2, such as 3, find no entry and throw.
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
