/*
 * Holds no state beyond kind, so each of its seven roles forwards only the call's own argument, or
 * nothing, to a fixed static helper. Five roles ignore kind entirely. Only evaluate() and test()
 * branch on it, so an instance built with kind 5 for the evaluator role still answers test()
 * through its default branch.
 */
package io.sentry;

import io.sentry.hints.Resettable;
import io.sentry.protocol.SentryStackFrame;
import io.sentry.util.CollectionUtils;
import io.sentry.util.HintUtils;
import io.sentry.util.LazyEvaluator;

/** Adapter implementing several callback interfaces, each forwarding to a static helper. */
public final class MultiRoleAdapter
    implements JsonObjectDeserializer.NextValue,
        Scope.IWithSession,
        ScopeCallback,
        HintUtils.SentryConsumer,
        Sentry.OptionsConfiguration,
        LazyEvaluator.Evaluator,
        CollectionUtils.Predicate {

  public final int kind; // evaluate(): 5 = SentryOptions.create, else Span.create; test(): 6 = SentryStackTraceFactory.isInApp, else .isNotInApp

  public MultiRoleAdapter(int kind) {
    this.kind = kind;
  }

  @Override
  public Object nextValue() {
    return JsonObjectDeserializer.nullValue();
  }

  @Override
  public void accept(Session session) {
    SentryClient.endSession(session);
  }

  @Override
  public void run(IScope scope) {
    Hub.clearScope(scope);
  }

  @Override
  public void accept(Object hint) {
    OutboxSender.reset((Resettable) hint);
  }

  @Override
  public void configure(SentryOptions options) {
    Sentry.configureNothing(options);
  }

  @Override
  public Object evaluate() {
    // Kind 5 builds SentryOptions; any other value, including 6, builds a Span.
    switch (kind) {
      case 5:
        return SentryOptions.create();
      default:
        return Span.create();
    }
  }

  @Override
  public boolean test(Object element) {
    // Kind 6 returns isInApp's answer; any other value, including 5, returns isNotInApp's.
    switch (kind) {
      case 6:
        return SentryStackTraceFactory.isInApp((SentryStackFrame) element);
      default:
        return SentryStackTraceFactory.isNotInApp((SentryStackFrame) element);
    }
  }
}
