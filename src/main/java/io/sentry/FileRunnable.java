package io.sentry;

import java.io.File;

/** Runnable passing the captured subject to a static helper chosen by kind. */
public final class FileRunnable implements Runnable {

  public final Object subject;
  public final int kind;

  public FileRunnable(int kind, Object subject) {
    this.kind = kind;
    this.subject = subject;
  }

  @Override
  public final void run() {
    // subject must be a File for kind 0 and a ShutdownHookIntegration for any other kind.
    switch (kind) {
      case 0:
        Sentry.deleteRecursively((File) subject);
        break;
      default:
        ShutdownHookIntegration.removeShutdownHook((ShutdownHookIntegration) subject);
        break;
    }
  }
}
