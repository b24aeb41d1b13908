// Stand-in for Sentry's SentryEvent: an event, possibly carrying an error.
package io.sentry;

public class SentryEvent extends SentryBaseEvent {
    public Throwable throwable;
}
