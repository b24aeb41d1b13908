// Stand-in for the work runtime's Data: an immutable key/value map handed to a worker, its Builder and a check of its value types.
package androidx.work;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Input data of a work request. The getters return the default when the key is absent or holds a
 * value of another type.
 */
public final class Data {
    private static final Set<Class<?>> VALUE_TYPES = Set.of(Boolean.class, Byte.class, Integer.class, Long.class,
            Float.class, Double.class, String.class, boolean.class, byte.class, int.class, long.class, float.class,
            double.class);

    public final Map<String, Object> values;

    public Data(Map<String, ?> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public int getInt(String key, int def) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    public long getLong(String key, long def) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : def;
    }

    @Override
    public String toString() {
        return "Data" + values;
    }

    /** Checks that every value of {@code data} is of a type work data holds: null, a primitive, a String or an
     * array of them. */
    public static void checkValueTypes(Data data) {
        for (Map.Entry<String, Object> entry : data.values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) continue;
            Class<?> type = value.getClass().isArray() ? value.getClass().getComponentType() : value.getClass();
            if (!VALUE_TYPES.contains(type)) {
                throw new IllegalArgumentException("Key " + entry.getKey() + " has invalid type " + value.getClass());
            }
        }
    }

    public static final class Builder {
        public final Map<String, Object> values = new LinkedHashMap<>();

        /** Puts all {@code values}. */
        public Builder putAll(Map<String, ?> values) {
            // No type check here, unlike androidx, whose Builder throws IllegalArgumentException
            // on an unsupported value type; checkValueTypes runs that check separately.
            this.values.putAll(values);
            return this;
        }

        /** Builds the data from a copy of the values put so far. */
        public Data build() {
            return new Data(values);
        }
    }
}
