// Stand-in for Sentry's SentryEnvelope: a batch of envelope items.
package io.sentry;

import java.util.List;

public final class SentryEnvelope {
    public final List<SentryEnvelopeItem> items;

    public SentryEnvelope(List<SentryEnvelopeItem> items) {
        this.items = items;
    }
}
