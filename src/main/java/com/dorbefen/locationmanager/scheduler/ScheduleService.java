package com.dorbefen.locationmanager.scheduler;

import android.content.Intent;

import com.dorbefen.locationmanager.service.AbstractService;

/** Applies a schedule switch in the foreground. */
public class ScheduleService extends AbstractService {

    @Override
    protected boolean onHandleIntent(Intent intent) {
        throw new UnsupportedOperationException("PENDING");
    }
}
