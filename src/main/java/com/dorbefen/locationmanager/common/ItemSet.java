/*
 * A mutable list of DeniedPermission entries, filled by appending to items.
 */
package com.dorbefen.locationmanager.common;

import java.util.ArrayList;
import java.util.List;

/** The permissions a request left denied. */
public class ItemSet {
    public final List<DeniedPermission> items = new ArrayList<>();
}
