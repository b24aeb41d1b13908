package io.sentry;

import io.sentry.hints.Flushable;
import io.sentry.util.HintUtils;

/**
 * Adapter implementing several callback interfaces; each forwards the captured value to a static
 * helper.
 */
public final class CallbackAdapter
    implements HintUtils.SentryConsumer, ScopeCallback, Sentry.OptionsConfiguration {

  public final int kind; // run(): 1 = Hub.setPropagationContext, otherwise Hub.setTransaction
  public final Object capture;

  public CallbackAdapter(int kind, Object capture) {
    this.kind = kind;
    this.capture = capture;
  }

  /**
   * accept and configure ignore kind; only run(IScope) branches on it.
   */
  @Override
  public void accept(Object hint) {
    // Flushable hint
    EnvelopeSender.awaitFlush((EnvelopeSender) capture, (Flushable) hint);
  }

  @Override
  public void configure(SentryOptions options) {
    // Here capture must be a String, while the other roles need an EnvelopeSender,
    // PropagationContext or ITransaction.
    Sentry.setDsn((String) capture, options);
  }

  @Override
  public void run(IScope scope) {
    switch (kind) {
      case 1:
        Hub.setPropagationContext(scope, (PropagationContext) capture);
        return;
      case 0:
      default:
        Hub.setTransaction((ITransaction) capture, scope);
        return;
    }
  }
}
