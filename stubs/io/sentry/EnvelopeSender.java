// Stand-in for Sentry's EnvelopeSender's hint handlers for envelope files.
package io.sentry;

import io.sentry.hints.Flushable;
import io.sentry.hints.Retryable;

import java.io.File;

public class EnvelopeSender {
    public final ILogger logger;

    public EnvelopeSender(ILogger logger) {
        this.logger = logger;
    }

    /** Waits for the hint's flush; logs a timeout. */
    public static void awaitFlush(EnvelopeSender sender, Flushable hint) {
        if (!hint.waitFlush()) {
            sender.logger.log("Timed out waiting for the envelope to be flushed", null);
        }
    }

    /** Deletes the file unless it is to be retried. */
    public static void deleteUnlessRetry(EnvelopeSender sender, File file, Retryable hint) {
        if (!hint.isRetry()) {
            file.delete();
        }
    }

    /** A failed send: no retry, and the error is logged. */
    public static void onSendFailure(EnvelopeSender sender, Throwable error, File file, Retryable hint) {
        hint.setRetry(false);
        sender.logger.log("Failed to send " + file, error);
    }
}
