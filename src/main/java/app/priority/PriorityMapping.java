package app.priority;

import android.util.SparseArray;

import transport.Priority;

import java.util.HashMap;
import java.util.Set;

/**
 * Two-way table between Priority and int. The reverse array is filled from the forward map, so
 * both hold the same three pairs.
 */
public abstract class PriorityMapping {
    public static final HashMap<Priority, Integer> VALUE_BY_PRIORITY;
    public static final SparseArray<Priority> VALUES;

    static {
        SparseArray sparseArray = new SparseArray();
        VALUES = sparseArray;

        HashMap hashMap = new HashMap();
        VALUE_BY_PRIORITY = hashMap;
        hashMap.put(Priority.DEFAULT, 0);

        hashMap.put(Priority.VERY_LOW, 1);

        hashMap.put(Priority.HIGHEST, 2);

        // Reverse lookup from value to priority
        for (Priority priority : (Set<Priority>) hashMap.keySet()) {
            sparseArray.append(((Integer) hashMap.get(priority)).intValue(), priority);
        }
    }

    public static int getPriorityValue(Priority priority) {
        Integer localInteger = (Integer) VALUE_BY_PRIORITY.get(priority);
        if (localInteger == null) {
            // A null priority, or one absent from the map, throws instead of defaulting to 0.
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        }
        return localInteger.intValue();
    }

    public static Priority getPriority(int value) {
        Priority priority = (Priority) VALUES.get(value);
        // Only 0, 1 and 2 resolve. Any other value, for example 3, throws.
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return priority;
    }
}
