package io.sentry;

import io.sentry.util.LazyEvaluator;

/** Evaluator passing the captured options to a SentryOptions helper chosen by kind. */
public final class OptionsEvaluator implements LazyEvaluator.Evaluator {

  public final int kind; // 0=getDsnUri, 1=getOutboxDir, else getCacheDir

  public final SentryOptions options;

  /**
   * Parameters are options then kind. Kind 2 and every unknown value evaluate through
   * SentryOptions.getCacheDir.
   */
  public OptionsEvaluator(SentryOptions options, int kind) {
    this.kind = kind;
    this.options = options;
  }

  @Override
  public final Object evaluate() {
    switch (kind) {
      case 0:
        return SentryOptions.getDsnUri(options);
      case 1:
        return SentryOptions.getOutboxDir(options);
      case 2:
      default:
        return SentryOptions.getCacheDir(options);
    }
  }
}
