package com.dorbefen.locationmanager.kotlin;

import H2.a_2;

import X0.f_2;

/**
 * Location / motion permission categories.
 */
public enum Permission {
  LOCATION("location"),
  MOTION("motion");

  /**
   * Built once at class initialization from values(); getEntries always returns this same
   * instance.
   */
  private static final a_2 $ENTRIES = f_2.s(values());
  private final String value;

  Permission(String value) {
    this.value = value;
  }

  public static a_2 getEntries() {
    return $ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
