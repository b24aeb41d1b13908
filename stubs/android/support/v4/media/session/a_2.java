// Stand-in for a merged utility class of the bundled support code (renamed): small collection helpers and a work-data type check.
package android.support.v4.media.session;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import workdata.JobData;

public final class a_2 {
    private static final Set<Class<?>> DATA_TYPES = Set.of(Boolean.class, Byte.class, Integer.class, Long.class,
            Float.class, Double.class, String.class, boolean.class, byte.class, int.class, long.class, float.class,
            double.class);

    private a_2() {
    }

    /** A list holding just the given element. */
    public static List w(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Checks that every value of {@code data} is of a type work data holds: null, a primitive, a String or an
     * array of them.
     */
    public static void J(JobData data) {
        for (Map.Entry<String, Object> entry : data.values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) continue;
            Class<?> type = value.getClass().isArray() ? value.getClass().getComponentType() : value.getClass();
            if (!DATA_TYPES.contains(type)) {
                throw new IllegalArgumentException("Key " + entry.getKey() + " has invalid type " + value.getClass());
            }
        }
    }
}
