package io.sentry;

import java.util.concurrent.Callable;

/** Callable reading the captured cached item's bytes through SentryEnvelopeItem, alike for every kind. */
public final class CachedItemCallable implements Callable {

  public final int kind;
  public final SentryEnvelopeItem.CachedItem cachedItem;

  /**
   * Parameters are cachedItem then kind.
   */
  public CachedItemCallable(SentryEnvelopeItem.CachedItem cachedItem, int kind) {
    this.kind = kind;
    this.cachedItem = cachedItem;
  }

  /**
   * call declares Exception, so any checked failure from the helper reaches the caller.
   */
  @Override
  public final Object call() throws Exception {
    // Every kind, including any value outside 0 to 17, reads the same cached item's bytes.
    switch (kind) {
      case 0: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 1: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 2: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 3: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 4: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 5: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 6: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 7: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 8: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 9: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 10: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 11: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 12: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 13: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 14: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 15: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 16: return SentryEnvelopeItem.readCachedBytes(cachedItem);
      case 17:
      default: return SentryEnvelopeItem.readCachedBytes(cachedItem);
    }
  }
}
