/*
 * Names two permission categories, each with a string value, and exposes them as one shared
 * entries list.
 */
package com.dorbefen.locationmanager.kotlin;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Location / motion permission categories.
 */
public enum Permission {
  LOCATION("location"),
  MOTION("motion");

  /**
   * Built once at class load from values(), so every getEntries call returns this same list in
   * declaration order.
   */
  private static final EnumEntries<Permission> ENTRIES = EnumEntriesKt.enumEntries(values());
  private final String value;

  Permission(String value) {
    this.value = value;
  }

  public static EnumEntries<Permission> getEntries() {
    return ENTRIES;
  }

  public final String getValue() {
    return value;
  }
}
