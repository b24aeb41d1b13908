package io.sentry;

import io.sentry.metrics.EncodedMetrics;

import java.util.concurrent.Callable;

/** Callable passing the captured argument to a static helper chosen by kind. */
public final class MetricsCallable implements Callable {

  public final int kind; // 0=HostnameCache.refresh, otherwise SentryEnvelopeItem.fromMetrics

  public final Object arg;

  public MetricsCallable(int kind, Object arg) {
    this.kind = kind;
    this.arg = arg;
  }

  @Override
  public final Object call() throws Exception {
    // arg must be a HostnameCache for kind 0 and EncodedMetrics for any other kind. A wrong type
    // throws ClassCastException inside call.
    switch (kind) {
      case 0:
        return HostnameCache.refresh((HostnameCache) arg);
      case 1:
      default:
        return SentryEnvelopeItem.fromMetrics((EncodedMetrics) arg);
    }
  }
}
