package io.sentry;

/** Runnable passing the captured options to a Sentry helper chosen by kind. */
public final class OptionsRunnable implements Runnable {

  public final SentryOptions options;
  public final int kind;

  /**
   * Parameters are options then kind. Kind 0 calls Sentry.setOptions, 1 calls Sentry.createCacheDir, and
   * any other value calls Sentry.clearOptionsIfCurrent.
   */
  public OptionsRunnable(SentryOptions options, int kind) {
    this.kind = kind;
    this.options = options;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        Sentry.setOptions(options);
        break;
      case 1:
        Sentry.createCacheDir(options);
        break;
      default:
        Sentry.clearOptionsIfCurrent(options);
        break;
    }
  }
}
