package com.dorbefen.locationmanager.kotlin;

import com.dorbefen.locationmanager.adapter.callback.TSNotificationActionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Forwards the Android notification-button action (a bare {@link String}) to the
 * user's Kotlin callback.
 */
public final class NotificationActionForwarder implements TSNotificationActionCallback {

  public final Function1<? super String, Unit> callback;

  public NotificationActionForwarder(Function1<? super String, Unit> callback) {
    this.callback = callback;
  }

  @Override public final void onClick(String action) {
    // The action string is passed straight through with the callback, so a null action reaches
    // dispatchNotificationAction as null.
    BGGeo.dispatchNotificationAction(action, callback);
  }
}
