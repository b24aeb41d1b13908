// Stand-in for Sentry's SentryStackFrame: one stack frame; only whether it is the app's own.
package io.sentry.protocol;

public class SentryStackFrame {
    public Boolean inApp;
}
