/*
 * Re-evaluates the schedule for each intent it receives without reading the intent, and returns
 * false to AbstractService.
 */
package com.dorbefen.locationmanager.scheduler;

import android.content.Intent;

import com.dorbefen.locationmanager.service.AbstractService;

/** Applies a schedule switch in the foreground (launched by the FGS gate for tslocationmanager://service/schedule). */
public class ScheduleService extends AbstractService {

    @Override
    protected boolean onHandleIntent(Intent intent) {
        TSScheduleManager.getInstance(this).evaluate();
        return false;
    }
}
