/*
 * Defers one of five static helper calls until the runnable is run. The constructor captures a
 * kind, a target and an argument, and run() casts both captured values to the types that kind's
 * helper takes. Because the fields are final, the caller must choose the kind and the matching
 * values at construction.
 */
package io.sentry;

/** Runnable that passes the captured target and argument to a static helper chosen by kind. */
public final class ActionRunnable implements Runnable {

  public final int kind;
  public final Object target;
  public final Object arg;

  public ActionRunnable(int kind, Object target, Object arg) {
    this.kind = kind;
    this.target = target;
    this.arg = arg;
  }

  @Override
  public final void run() {
    // Kind 4 and every value outside 0 to 3 reach writeEnvelope; a target or arg of the wrong type
    // fails with ClassCastException only when run.
    switch (kind) {
      case 0:
        DefaultTransactionPerformanceCollector.collect(
            (DefaultTransactionPerformanceCollector) target, (ITransaction) arg);
        return;
      case 1:
        Hub.closeExecutor((Hub) target, (ISentryExecutorService) arg);
        return;
      case 2:
        ShutdownHookIntegration.flush((IHub) target, (SentryOptions) arg);
        return;
      case 3:
        ShutdownHookIntegration.addShutdownHook((ShutdownHookIntegration) target, (SentryOptions) arg);
        return;
      case 4:
      default:
        SpotlightIntegration.writeEnvelope((SpotlightIntegration) target, (SentryEnvelope) arg);
        return;
    }
  }
}
