// Stand-in for Sentry's OutboxSender's hint handlers for outbox files.
package io.sentry;

import io.sentry.hints.Resettable;
import io.sentry.hints.Retryable;

import java.io.File;

public class OutboxSender {
    /** Deletes the file unless it is to be retried. */
    public static void deleteUnlessRetry(OutboxSender sender, File file, Retryable hint) {
        if (!hint.isRetry()) {
            file.delete();
        }
    }

    public static void reset(Resettable hint) {
        hint.reset();
    }
}
