/*
 * Defers building an envelope item, or running a callable with a hub. The constructor captures
 * kind and two untyped values, and call() casts them to the pair that kind's helper takes. The
 * first value is a serializer for kinds 0 to 4 and a hub otherwise. Any checked exception from a
 * helper passes out through call().
 */
package io.sentry;

import io.sentry.clientreport.ClientReport;

import java.util.concurrent.Callable;

/** Callable passing a serializer (or hub) and a value to a helper chosen by kind. */
public final class SerializedCallable implements Callable {

  public final int kind; // 0 to 4 = a SentryEnvelopeItem.from... builder, else SentryWrapper.callWithHub

  public final Object serializer;
  public final Object value;

  public SerializedCallable(int kind, Object serializer, Object value) {
    this.kind = kind;
    this.serializer = serializer;
    this.value = value;
  }

  @Override
  public final Object call() throws Exception {
    // Kind 5 and all unknown values reach callWithHub.
    switch (kind) {
      case 0:
        return SentryEnvelopeItem.fromEvent((ISerializer) serializer, (SentryBaseEvent) value);
      case 1:
        return SentryEnvelopeItem.fromUserFeedback((ISerializer) serializer, (UserFeedback) value);
      case 2:
        return SentryEnvelopeItem.fromClientReport((ISerializer) serializer, (ClientReport) value);
      case 3:
        return SentryEnvelopeItem.fromCheckIn((ISerializer) serializer, (CheckIn) value);
      case 4:
        return SentryEnvelopeItem.fromSession((ISerializer) serializer, (Session) value);
      case 5:
      default:
        return SentryWrapper.callWithHub((IHub) serializer, (Callable) value);
    }
  }
}
