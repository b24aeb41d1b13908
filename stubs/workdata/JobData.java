// Stand-in for the work runtime's input Data: an immutable key/value map handed to a worker.
package workdata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Input data of a work request. The getters return the default when the key is absent or holds a
 * value of another type.
 */
public final class JobData {
    public final Map<String, Object> values;

    public JobData(Map<String, ?> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public int b(int def, String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : def;
    }

    public long c(long def, String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : def;
    }

    @Override
    public String toString() {
        return "JobData" + values;
    }
}
