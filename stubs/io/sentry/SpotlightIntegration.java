// Stand-in for Sentry's SpotlightIntegration: writes each envelope to a local sink.
package io.sentry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

public class SpotlightIntegration {
    public final ISerializer serializer;
    public final Writer writer;

    public SpotlightIntegration(ISerializer serializer, Writer writer) {
        this.serializer = serializer;
        this.writer = writer;
    }

    public static void writeEnvelope(SpotlightIntegration integration, SentryEnvelope envelope) {
        try {
            // Writes to the given writer, while Sentry's integration posts each envelope over HTTP
            // to the Spotlight server.
            integration.serializer.serialize(envelope, integration.writer);
            integration.writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
