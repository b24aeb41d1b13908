// Stand-in for Sentry's SentryClient's session updates.
package io.sentry;

public class SentryClient {
    /** Ends the session. */
    public static void endSession(Session session) {
        session.ended = true;
    }

    /** Counts an event carrying an error against the session. */
    public static void countError(SentryClient client, SentryEvent event, Hint hint, Session session) {
        if (event.throwable != null) {
            session.errorCount++;
        }
    }
}
