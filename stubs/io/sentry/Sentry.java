// Stand-in for Sentry's static entry class Sentry: the current options and hub, and its lambda bodies.
package io.sentry;

import java.io.File;

public final class Sentry {
    public static volatile SentryOptions options;
    public static volatile IHub hub;

    private Sentry() {
    }

    public interface OptionsConfiguration {
        void configure(SentryOptions options);
    }

    /** Makes the options the current ones. */
    public static void setOptions(SentryOptions options) {
        Sentry.options = options;
    }

    /** Drops the options if they are the current ones. */
    public static void clearOptionsIfCurrent(SentryOptions options) {
        if (Sentry.options == options) {
            Sentry.options = null;
        }
    }

    /** Sets the DSN. */
    public static void setDsn(String dsn, SentryOptions options) {
        options.dsn = dsn;
    }

    /** Creates the options' cache directory. */
    public static void createCacheDir(SentryOptions options) {
        new File(options.cacheDirPath).mkdirs();
    }

    /** The empty configuration: leaves the options as they are. */
    public static void configureNothing(SentryOptions options) {
    }

    /** Deletes the file, or the directory with everything in it. */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
