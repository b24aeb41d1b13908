package com.dorbefen.locationmanager.kotlin;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSPowerSaveChangeCallback;
import com.dorbefen.locationmanager.event.AuthorizationEvent;
import com.dorbefen.locationmanager.event.EventManager;
import com.dorbefen.locationmanager.event.PowerSaveModeChangeEvent;

import kotlin.jvm.functions.Function1;

/**
 * Forwards an {@link EventManager} event to the callback held in {@code target};
 * {@code kind} selects how the event is dispatched.
 */
public final class EventForwarder implements EventManager.EventListener {

  public final int kind;
  public final Object target;

  // kind selects the dispatch; target is the callback that receives the event
  public EventForwarder(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * kind 0 forwards authorization events, and every other value forwards power-save changes. A
   * target or event that doesn't match its kind fails with ClassCastException.
   */
  @Override public final void onEvent(Object event) {
    switch (this.kind) {
      case 0:
        BGGeo.dispatchAuthorization((Function1) this.target, (AuthorizationEvent) event);
        break;
      default:
        BackgroundGeolocation.dispatchPowerSaveChange((TSPowerSaveChangeCallback) this.target, (PowerSaveModeChangeEvent) event);
        break;
    }
  }
}
