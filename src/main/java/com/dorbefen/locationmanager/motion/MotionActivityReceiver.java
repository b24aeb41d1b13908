/*
 * Receives activity-recognition broadcasts and gets the plugin ready, then clears any queued
 * failed launches. It forwards the intent to MotionActivityDispatcher only while the config is
 * enabled. The dispatcher also gets a fresh PendingIntent for this same receiver from
 * createPendingIntent.
 */
package com.dorbefen.locationmanager.motion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.AbstractService;
import com.dorbefen.locationmanager.util.Util;

public class MotionActivityReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 0;

    public static PendingIntent createPendingIntent(Context context) {
        Context ctx = context.getApplicationContext();
        Intent intent = new Intent(ctx, MotionActivityReceiver.class);
        // Intent equality includes the data URI. With REQUEST_CODE 0 and FLAG_UPDATE_CURRENT,
        // every call resolves to the same PendingIntent and updates it rather than adding another.
        intent.setData(Uri.parse("tslocationmanager://motion/activityrecognition"));
        return PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent, Util.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context ctx = context.getApplicationContext();
        // bootstrap the plugin
        try { BackgroundGeolocation.getInstance(ctx); }
        catch (Exception e) { TSLog.logger.error(TSLog.error("MotionActivityReceiver bootstrap failed: " + e.getMessage()), e); }
        // This runs before the enabled check, so it happens even when the event is then refused.
        AbstractService.drainFailedLaunches(ctx, "activity-recognition-delivery");
        if (!TSConfig.getInstance(ctx).getEnabled()) {
            TSLog.logger.warn(TSLog.warn("Refusing to handle motion-activity event, enabled: false"));
            return;
        }
        MotionActivityDispatcher.dispatch(ctx, intent, createPendingIntent(ctx));
    }
}
