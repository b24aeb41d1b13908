// Stand-in for Sentry's SentryEnvelopeException: an envelope item could not be built.
package io.sentry.exception;

public class SentryEnvelopeException extends Exception {
    public SentryEnvelopeException(String message) {
        super(message);
    }
}
