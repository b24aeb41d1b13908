package io.sentry;

import java.util.concurrent.Callable;

/** Callable passing the captured cached item to a SentryEnvelopeItem helper chosen by kind. */
public final class CachedItemCallable implements Callable {

  public final int kind; // 0=x, 1=b, 2=t, 3=j, 4=e, 5=u, 6=p, 7=w, 8=z, 9=g, 10=f, 11=i, 12=A, 13=a, 14=q, 15=y, 16=h, else m
  public final SentryEnvelopeItem.CachedItem cachedItem;

  /**
   * Parameters are cachedItem then kind.
   */
  public CachedItemCallable(SentryEnvelopeItem.CachedItem cachedItem, int kind) {
    this.kind = kind;
    this.cachedItem = cachedItem;
  }

  /**
   * call declares Exception, so any checked failure from the chosen helper reaches the caller.
   */
  @Override
  public final Object call() throws Exception {
    // kind only picks which SentryEnvelopeItem helper receives the same cached item. Kind 17 and
    // every value outside 0 to 16 use m.
    switch (kind) {
      case 0: return SentryEnvelopeItem.x(cachedItem);
      case 1: return SentryEnvelopeItem.b(cachedItem);
      case 2: return SentryEnvelopeItem.t(cachedItem);
      case 3: return SentryEnvelopeItem.j(cachedItem);
      case 4: return SentryEnvelopeItem.e(cachedItem);
      case 5: return SentryEnvelopeItem.u(cachedItem);
      case 6: return SentryEnvelopeItem.p(cachedItem);
      case 7: return SentryEnvelopeItem.w(cachedItem);
      case 8: return SentryEnvelopeItem.z(cachedItem);
      case 9: return SentryEnvelopeItem.g(cachedItem);
      case 10: return SentryEnvelopeItem.f(cachedItem);
      case 11: return SentryEnvelopeItem.i(cachedItem);
      case 12: return SentryEnvelopeItem.A(cachedItem);
      case 13: return SentryEnvelopeItem.a(cachedItem);
      case 14: return SentryEnvelopeItem.q(cachedItem);
      case 15: return SentryEnvelopeItem.y(cachedItem);
      case 16: return SentryEnvelopeItem.h(cachedItem);
      case 17:
      default: return SentryEnvelopeItem.m(cachedItem);
    }
  }
}
