package com.dorbefen.locationmanager.common;

import androidx.annotation.NonNull;

/**
 * onAbandoned is only followed by onDenied. An abandoned request that is fully granted gets
 * onGranted instead.
 */
public interface PermissionListener {
    /** The request was given up before a result arrived. */
    default void onAbandoned() {}

    /** All required permissions were granted. */
    void onGranted();

    /**
     * One or more permissions were denied.
     *
     * @param states  Per-permission denial states
     */
    void onDenied(@NonNull ItemSet states);
}
