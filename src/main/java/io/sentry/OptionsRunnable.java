package io.sentry;

/** Runnable passing the captured options to a Sentry helper chosen by kind. */
public final class OptionsRunnable implements java.lang.Runnable {

  public final SentryOptions options;
  public final int kind;

  /**
   * Parameters are options then kind. Kind 0 calls Sentry.a, 1 calls Sentry.d, and any other value
   * calls Sentry.b.
   */
  public OptionsRunnable(SentryOptions options, int kind) {
    this.kind = kind;
    this.options = options;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        Sentry.a(options);
        break;
      case 1:
        Sentry.d(options);
        break;
      default:
        Sentry.b(options);
        break;
    }
  }
}
