// Stand-in for Sentry's EncodedMetrics: metrics already encoded for sending.
package io.sentry.metrics;

public final class EncodedMetrics {
    public final byte[] bytes;

    public EncodedMetrics(byte[] bytes) {
        this.bytes = bytes;
    }
}
