// Stand-in for Sentry's JsonObjectDeserializer: reads JSON values from a reader.
package io.sentry;

import android.util.JsonReader;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonObjectDeserializer {
    public interface NextValue {
        Object nextValue();
    }

    /** No reader, so no value. */
    public static Object nullValue() {
        return null;
    }

    public static Object nextDouble(JsonObjectReader reader) {
        try {
            return reader.json.nextDouble();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object nextString(JsonObjectReader reader) {
        try {
            return reader.json.nextString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object readValue(JsonObjectDeserializer deserializer, JsonObjectReader reader) {
        try {
            return deserializer.read(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next value: objects as Map, arrays as List, numbers as Double. */
    public Object read(JsonObjectReader in) throws IOException {
        JsonReader reader = in.json;
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), read(in));
                }
                reader.endObject();
                return map;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(read(in));
                }
                reader.endArray();
                return list;
            case STRING:
                return reader.nextString();
            case NUMBER:
                // Every number comes back as a Double in this stub, while Sentry's deserializer
                // tries an int first, so whole numbers such as 3 come back there as Integer.
                return reader.nextDouble();
            case BOOLEAN:
                return reader.nextBoolean();
            default:
                reader.nextNull();
                return null;
        }
    }
}
