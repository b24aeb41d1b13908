package com.dorbefen.locationmanager.event;

import android.location.Location;

import workdata.JobData;

/** A SingleLocationJob's result, emitted on TSEventBus as "singleLocation". */
public class SingleLocationResult {
    public final int action;
    public final Location location;
    public final JobData inputData;

    public SingleLocationResult(int action, Location location, JobData inputData) {
        this.action = action;
        this.location = location;
        this.inputData = inputData;
    }
}
