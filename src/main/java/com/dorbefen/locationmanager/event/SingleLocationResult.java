/*
 * Immutable result holder: the action code, the obtained Location and the job's WorkManager input
 * Data, passed together to subscribers.
 */
package com.dorbefen.locationmanager.event;

import android.location.Location;

import androidx.work.Data;

/** A SingleLocationJob's result, emitted on TSEventBus as "singleLocation". */
public class SingleLocationResult {
    public final int action;
    public final Location location;
    public final Data inputData;

    public SingleLocationResult(int action, Location location, Data inputData) {
        this.action = action;
        this.location = location;
        this.inputData = inputData;
    }
}
