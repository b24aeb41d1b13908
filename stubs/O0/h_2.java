// Stand-in for the work runtime's Data.Builder.
package O0;

import java.util.LinkedHashMap;
import java.util.Map;

import workdata.JobData;

public final class h_2 {
    public final Map<String, Object> a;

    /** {@code capacity}: initial capacity of the value map. */
    public h_2(int capacity) {
        a = new LinkedHashMap<>(capacity);
    }

    /** Puts all {@code values}. */
    public h_2 c(Map<String, ?> values) {
        a.putAll(values);
        return this;
    }

    /** Builds the data from a copy of the values put so far. */
    public JobData b() {
        return new JobData(a);
    }
}
