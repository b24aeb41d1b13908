/*
 * Forwards each start's intent to MotionActivityDispatcher with the receiver's pending intent, but
 * only while tracking is enabled; the start always ends right after, so this service never stays
 * running.
 */
package com.dorbefen.locationmanager.service;

import android.content.Intent;

import com.dorbefen.locationmanager.common.MotionActivityDispatcher;
import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.motion.MotionActivityReceiver;

/** Handles activity-recognition results the launch gate received. */
public class ActivityRecognitionService extends AbstractService {
    @Override
    protected boolean onHandleIntent(Intent intent) {
        if (TSConfig.getInstance(this).getEnabled()) {
            MotionActivityDispatcher.dispatch(this, intent, MotionActivityReceiver.createPendingIntent(this));
        }
        return false;
    }
}
