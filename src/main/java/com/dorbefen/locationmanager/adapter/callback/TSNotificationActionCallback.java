/*
 * Receives the name of the notification action button that was tapped.
 */
package com.dorbefen.locationmanager.adapter.callback;

public interface TSNotificationActionCallback {
    void onClick(String action);
}
