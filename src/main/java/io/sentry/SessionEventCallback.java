/*
 * Serves three callback roles from one object, with no kind: the interface method invoked selects
 * the helper. Each role reads owner, instance and extra as different types, so an instance works
 * only in the role its values fit; a mismatch fails with ClassCastException at call time. Each
 * helper receives all three captured values plus the call's own argument.
 */
package io.sentry;

import io.sentry.hints.Retryable;
import io.sentry.util.HintUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Callback over three captured values, implementing Scope.IWithSession, SpanFinishedCallback and
 * SentryConsumer.
 */
public final class SessionEventCallback
    implements Scope.IWithSession, SpanFinishedCallback, HintUtils.SentryConsumer {

  public final Object owner;
  public final Object instance;
  public final Object extra;

  public SessionEventCallback(Object owner, Object instance, Object extra) {
    this.owner = owner;
    this.instance = instance;
    this.extra = extra;
  }

  @Override
  public void accept(Session session) {
    SentryClient.countError(
        (SentryClient) owner, (SentryEvent) instance, (Hint) extra, session);
  }

  @Override
  public void execute(Span span) {
    SentryTracer.onSpanFinished(
        (SentryTracer) owner,
        (SpanFinishedCallback) instance,
        (AtomicReference) extra,
        span);
  }

  @Override
  public void accept(Object hint) {
    EnvelopeSender.onSendFailure(
        (EnvelopeSender) owner,
        (Throwable) instance,
        (File) extra,
        (Retryable) hint);
  }
}
