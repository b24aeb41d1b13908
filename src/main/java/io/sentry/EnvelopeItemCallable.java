/*
 * Builds an envelope item lazily. Each constructor fixes kind and fills the shared item and extra
 * slots with values for that kind. call() later casts them back and passes them, with the timeout
 * and serializer, to the matching SentryEnvelopeItem builder. Builder failures propagate as
 * SentryEnvelopeException or IOException.
 */
package io.sentry;

import io.sentry.exception.SentryEnvelopeException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Callable building an envelope item from an attachment or a trace file. */
public final class EnvelopeItemCallable implements Callable {

  /**
   * Only the two constructors set kind, so it is always 0 or 1 and always matches what item and
   * extra hold.
   */
  public final int kind; // 0 = SentryEnvelopeItem.fromAttachment, 1 = SentryEnvelopeItem.fromProfilingTrace

  public final Object item;
  public final long timeoutMillis;
  public final ISerializer serializer;
  public final Object extra;

  public EnvelopeItemCallable(Attachment item, long timeoutMillis, ISerializer serializer, ILogger logger) {
    this.kind = 0;
    this.item = item;
    this.timeoutMillis = timeoutMillis;
    this.serializer = serializer;
    this.extra = logger;
  }

  @Override
  public final Object call() throws SentryEnvelopeException, IOException {
    switch (kind) {
      case 0:
        return SentryEnvelopeItem.fromAttachment((Attachment) item, timeoutMillis, serializer, (ILogger) extra);
      case 1:
      default:
        // Argument order differs from case 0: the trace data comes before the serializer.
        return SentryEnvelopeItem.fromProfilingTrace((File) item, timeoutMillis, (ProfilingTraceData) extra, serializer);
    }
  }

  public EnvelopeItemCallable(File traceFile, long timeoutMillis, ProfilingTraceData profilingTraceData, ISerializer serializer) {
    this.kind = 1;
    this.item = traceFile;
    this.timeoutMillis = timeoutMillis;
    this.extra = profilingTraceData;
    this.serializer = serializer;
  }
}
