// Stand-in for Sentry's SentryOptions: the few settings the stand-ins read, and values derived from them.
package io.sentry;

import java.io.File;
import java.net.URI;

public class SentryOptions {
    public String dsn;
    public String cacheDirPath;
    public long flushTimeoutMillis = 15000;
    public long shutdownTimeoutMillis = 2000;

    /** Default options. */
    public static SentryOptions create() {
        return new SentryOptions();
    }

    /** The DSN as a URI. */
    public static Object getDsnUri(SentryOptions options) {
        return URI.create(options.dsn);
    }

    /** The cache directory. */
    public static Object getCacheDir(SentryOptions options) {
        return new File(options.cacheDirPath);
    }

    /** The outbox directory inside the cache directory. */
    public static Object getOutboxDir(SentryOptions options) {
        // A null cacheDirPath gives a relative "outbox" file here; Sentry's getOutboxPath returns
        // null.
        return new File(options.cacheDirPath, "outbox");
    }
}
