// Stand-in for Sentry's SentryBaseEvent (a type here).
package io.sentry;

public class SentryBaseEvent {
}
