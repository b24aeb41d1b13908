/*
 * Bundles four unrelated callback roles into one object over a captured target and extra value.
 * The method the caller invokes decides the role, and the casts in that method decide what target
 * and extra must be. Only the Object-taking accept consults kind, choosing between two delete
 * helpers.
 */
package io.sentry;

import io.sentry.hints.Retryable;
import io.sentry.util.HintUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** Adapter implementing several callback interfaces over a captured target and extra value. */
public final class MultiCallback
    implements JsonObjectDeserializer.NextValue,
        HintUtils.SentryConsumer,
        Scope.IWithTransaction,
        ScopeCallback {

  public final int kind;

  public final Object target;

  public final Object extra;

  public MultiCallback(int kind, Object target, Object extra) {
    this.kind = kind;
    this.target = target;
    this.extra = extra;
  }

  @Override
  public void accept(ITransaction transaction) {
    SentryTracer.clearIfCurrent((SentryTracer) this.target, (IScope) this.extra, transaction);
  }

  @Override
  public Object nextValue() {
    return JsonObjectDeserializer.readValue(
        (JsonObjectDeserializer) this.target, (JsonObjectReader) this.extra);
  }

  @Override
  public void run(IScope scope) {
    SentryTracer.readScopeInto((AtomicReference) this.target, (AtomicReference) this.extra, scope);
  }

  /**
   * Kind 1 uses EnvelopeSender; 0 and every other value take the default branch and use
   * OutboxSender, even though default is written first.
   */
  @Override
  public void accept(Object hint) {
    // Retryable hint
    switch (kind) {
      default:
        OutboxSender.deleteUnlessRetry((OutboxSender) this.target, (File) this.extra, (Retryable) hint);
        break;
      case 1:
        EnvelopeSender.deleteUnlessRetry((EnvelopeSender) this.target, (File) this.extra, (Retryable) hint);
        break;
    }
  }
}
