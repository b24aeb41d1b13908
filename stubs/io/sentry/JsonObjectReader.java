// Stand-in for Sentry's JsonObjectReader: a JSON token reader over the platform's JsonReader.
package io.sentry;

import android.util.JsonReader;

import java.io.Reader;

public final class JsonObjectReader {
    public final JsonReader json;

    public JsonObjectReader(Reader in) {
        // Wraps the platform's android.util.JsonReader, unlike Sentry's reader, which uses its own
        // bundled copy of Gson's JsonReader.
        this.json = new JsonReader(in);
    }
}
