/*
 * Immutable pair of a denied permission name and its rationale flag; toString adds " (rationale)"
 * when the flag is set.
 */
package com.dorbefen.locationmanager.common;

/** A denied permission and whether the app should show a rationale for it. */
public class DeniedPermission {
    public final String permission;
    public final boolean showRationale;

    public DeniedPermission(String permission, boolean showRationale) {
        this.permission = permission;
        this.showRationale = showRationale;
    }

    @Override
    public String toString() {
        return permission + (showRationale ? " (rationale)" : "");
    }
}
