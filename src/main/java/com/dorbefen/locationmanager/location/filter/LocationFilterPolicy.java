/*
 * Lists the filter policies; Conservative is the only one.
 */
package com.dorbefen.locationmanager.location.filter;

/** How strictly the filter treats doubtful fixes. */
public enum LocationFilterPolicy {
    Conservative
}
