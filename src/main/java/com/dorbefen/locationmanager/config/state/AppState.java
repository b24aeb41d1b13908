/*
 * Holds the app group's settings as public fields that FieldIndex reads and writes by reflection.
 * The constructor's parameters must follow the field declaration order, because FieldIndex only
 * takes a constructor whose types equal the field types in that order. Adding a field means adding
 * a parameter at the same position.
 */
package com.dorbefen.locationmanager.config.state;

import com.dorbefen.locationmanager.config.meta.ConfigSpec;

import java.util.List;

/** Application settings: service launches, heartbeat, schedule, notification. */
public class AppState {
    /** Milliseconds a cold service launch waits; 0 launches at once. */
    @ConfigSpec(hasDefaultLong = true, minLong = 0)
    public long serviceLaunchDelay;
    /** Seconds between heartbeats while enabled; 0 or less disables them. */
    @ConfigSpec(hasDefaultInt = true, defaultInt = 60)
    public int heartbeatInterval;
    /** Entries "days HH:mm-HH:mm", days as "1-7" or "1,3,5" (1 = Sunday). */
    @ConfigSpec(hasDefaultCollection = true)
    public List<Object> schedule;
    /** Action names shown as buttons on the foreground notification. */
    @ConfigSpec(hasDefaultCollection = true)
    public List<Object> notificationActions;

    /**
     * serviceLaunchDelay defaults to 0, because its flag is set without a defaultLong.
     */
    public AppState(long serviceLaunchDelay, int heartbeatInterval, List<Object> schedule,
                    List<Object> notificationActions) {
        this.serviceLaunchDelay = serviceLaunchDelay;
        this.heartbeatInterval = heartbeatInterval;
        this.schedule = schedule;
        this.notificationActions = notificationActions;
    }
}
