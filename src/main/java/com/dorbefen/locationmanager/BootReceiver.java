/*
 * Handles the boot broadcast outside the receiver callback. onReceive keeps the broadcast open
 * with goAsync and posts the work to the UI handler. There handleBoot records the boot, re-readies
 * the engine when tracking needs re-arming and the config is enabled, and restarts an enabled
 * scheduler. It then finishes the pending result.
 */
package com.dorbefen.locationmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks.DispatchRunnable;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.common.BootDetector;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.scheduler.TSScheduleManager;

/** Restores tracking and geofences after a reboot. */
public class BootReceiver extends BroadcastReceiver {
    private PendingResult result;

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync has to be called before onReceive returns; the result is finished only at the
        // end of handleBoot, so the broadcast stays open until then.
        result = goAsync();
        BackgroundGeolocation.getUiHandler().post(new DispatchRunnable(this, context, intent, 8));
    }

    /**
     * DispatchRunnable kind 8: records the boot; after a detected reboot, resumes tracking and
     * geofences (through ready) when the config says enabled; re-arms an enabled scheduler, whose
     * alarms a reboot drops.
     */
    public void handleBoot(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        BootDetector.detectReboot(ctx);
        TSConfig config = TSConfig.getInstance(ctx);
        // Both conditions must hold: a detected reboot that needs re-arming, and a stored enabled
        // flag; otherwise only the scheduler check runs.
        if (BootDetector.needsTrackingRearm(ctx) && config.getEnabled()) {
            TSLog.logger.info(TSLog.notice("Boot: re-arming tracking"));
            BackgroundGeolocation.getInstance(ctx).ready(new TSCallback() {
                @Override public void onSuccess() {}

                @Override public void onFailure(String error) {
                    TSLog.logger.warn(TSLog.warn("Boot: ready failed: " + error));
                }
            });
        }
        if (config.getSchedulerEnabled()) TSScheduleManager.getInstance(ctx).start();
        // Ends the window opened by goAsync in onReceive.
        result.finish();
    }
}
