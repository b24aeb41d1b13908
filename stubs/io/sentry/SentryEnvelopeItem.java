// Stand-in for Sentry's SentryEnvelopeItem: a typed payload, and the helpers that build one.
package io.sentry;

import io.sentry.clientreport.ClientReport;
import io.sentry.exception.SentryEnvelopeException;
import io.sentry.metrics.EncodedMetrics;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

public final class SentryEnvelopeItem {
    public final String type;
    public final byte[] data;

    public SentryEnvelopeItem(String type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /** Payload bytes made on first request and kept. */
    public static final class CachedItem {
        private final Callable<byte[]> source;
        private byte[] bytes;

        public CachedItem(Callable<byte[]> source) {
            this.source = source;
        }

        public synchronized byte[] getBytes() throws Exception {
            if (bytes == null) {
                bytes = source.call();
            }
            return bytes;
        }
    }

    /** The cached item's bytes. */
    public static byte[] readCachedBytes(CachedItem item) throws Exception {
        return item.getBytes();
    }

    /** An attachment item; one larger than maxSize bytes is refused. */
    public static SentryEnvelopeItem fromAttachment(Attachment attachment, long maxSize, ISerializer serializer,
            ILogger logger)
            throws SentryEnvelopeException {
        checkSize(attachment.bytes.length, maxSize, attachment.filename);
        return new SentryEnvelopeItem("attachment", attachment.bytes);
    }

    /** A profile item: the trace file's content, Base64-encoded into the trace data, serialized. */
    public static SentryEnvelopeItem fromProfilingTrace(File traceFile, long maxSize, ProfilingTraceData data,
            ISerializer serializer)
            throws SentryEnvelopeException, IOException {
        // The trace file stays on disk after reading, unlike Sentry's fromProfilingTrace, which
        // deletes it.
        byte[] trace = Files.readAllBytes(traceFile.toPath());
        checkSize(trace.length, maxSize, traceFile.getName());
        data.sampledProfile = Base64.getEncoder().encodeToString(trace);
        return serialized("profile", serializer, data);
    }

    public static SentryEnvelopeItem fromMetrics(EncodedMetrics metrics) {
        return new SentryEnvelopeItem("statsd", metrics.bytes);
    }

    public static SentryEnvelopeItem fromEvent(ISerializer serializer, SentryBaseEvent event) throws IOException {
        return serialized("event", serializer, event);
    }

    public static SentryEnvelopeItem fromUserFeedback(ISerializer serializer, UserFeedback feedback) throws IOException {
        return serialized("user_report", serializer, feedback);
    }

    public static SentryEnvelopeItem fromClientReport(ISerializer serializer, ClientReport report) throws IOException {
        return serialized("client_report", serializer, report);
    }

    public static SentryEnvelopeItem fromCheckIn(ISerializer serializer, CheckIn checkIn) throws IOException {
        return serialized("check_in", serializer, checkIn);
    }

    public static SentryEnvelopeItem fromSession(ISerializer serializer, Session session) throws IOException {
        return serialized("session", serializer, session);
    }

    /**
     * Serializes at once, whereas Sentry's items defer serializing through a CachedItem until
     * their bytes are first read.
     */
    static SentryEnvelopeItem serialized(String type, ISerializer serializer, Object value) throws IOException {
        StringWriter writer = new StringWriter();
        serializer.serialize(value, writer);
        return new SentryEnvelopeItem(type, writer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void checkSize(long size, long maxSize, String name) throws SentryEnvelopeException {
        if (size > maxSize) {
            throw new SentryEnvelopeException(name + " is " + size + " bytes, over the limit of " + maxSize);
        }
    }
}
