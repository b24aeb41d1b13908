/*
 * Enqueues the request's job only when the location manager still holds that request, then ends
 * the start.
 */
package com.dorbefen.locationmanager.service;

import android.content.Intent;

import com.dorbefen.locationmanager.location.TSLocationManager;
import com.dorbefen.locationmanager.workers.LocationRequestJob;

/** Starts the collector of the position request whose id the intent carries (extra "requestId"). */
public class LocationRequestService extends AbstractService {
    @Override
    protected boolean onHandleIntent(Intent intent) {
        // A missing extra gives -1, which is looked up like any other id.
        int requestId = intent.getIntExtra(LocationRequestJob.KEY_REQUEST_ID, -1);
        if (TSLocationManager.getInstance(this).getRequest(requestId) != null) {
            LocationRequestJob.enqueue(this, requestId);
        }
        return false;
    }
}
