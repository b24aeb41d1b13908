package io.sentry;

import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/** Callable returning the result of a no-argument static helper chosen by kind. */
public final class ValueCallable implements Callable {

  public final int kind; // 0=HostnameCache.a, 1=NoOpSentryExecutorService.b, 2=.c, 3=.a, else ProfilingTraceData.a

  public ValueCallable(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object call() throws UnknownHostException {
    switch (kind) {
      case 0:
        return HostnameCache.a();
      case 1:
        return NoOpSentryExecutorService.b();
      case 2:
        return NoOpSentryExecutorService.c();
      case 3:
        return NoOpSentryExecutorService.a();
      // Kind 4 and any unknown kind both reach ProfilingTraceData.a.
      case 4:
      default:
        return ProfilingTraceData.a();
    }
  }
}
