// Stand-in for Sentry's ILogger: the SDK's diagnostic log.
package io.sentry;

public interface ILogger {
    void log(String message, Throwable error);
}
