package io.sentry;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/** Callable returning the result of a no-argument static helper chosen by kind. */
public final class ValueCallable implements Callable {

  public final int kind; // 0=HostnameCache.getLocalHost, 1 to 3=NoOpSentryExecutorService.noResult, else ProfilingTraceData.create

  public ValueCallable(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object call() throws UnknownHostException {
    switch (kind) {
      case 0:
        return HostnameCache.getLocalHost();
      case 1:
        return NoOpSentryExecutorService.noResult();
      case 2:
        return NoOpSentryExecutorService.noResult();
      case 3:
        return NoOpSentryExecutorService.noResult();
      // Kind 4 and any unknown kind both reach ProfilingTraceData.create.
      case 4:
      default:
        return ProfilingTraceData.create();
    }
  }
}
