// Stand-in for Sentry's PersistingScopeObserver: writes the trace context to its directory.
package io.sentry.cache;

import io.sentry.IScope;
import io.sentry.ISerializer;
import io.sentry.SpanContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

public class PersistingScopeObserver {
    public final ISerializer serializer;
    public final File directory;

    public PersistingScopeObserver(ISerializer serializer, File directory) {
        this.serializer = serializer;
        this.directory = directory;
    }

    /** Writes the span context, or without one the scope's propagation context, to trace.json. */
    public static void writeTrace(PersistingScopeObserver observer, SpanContext context, IScope scope) {
        Object value = context != null ? context : scope.getPropagationContext();
        try (Writer writer = new FileWriter(new File(observer.directory, "trace.json"))) {
            observer.serializer.serialize(value, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
